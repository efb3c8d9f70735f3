/*
 * Enumerates the tags, each pairing a display label with a string code; the crawler jobs report
 * their tag through tag(), as the arab jobs return TagType.arab.tag.
 */
package com.evvolix.crawler.webmagic;

public enum TagType {
    arab("中东", "1"),
    world("国际", "2"),

    food("食物", "15"),
    football("足球", "4"),

    science("科学", "11"),
    game("游戏", "12"),

    health("健康", "16"),
    it("it", "6"),

    economic("经济", "3"),
    entertainment("娱乐", "7"),

    celebrities("明星", "8"),
    cars("cars", "10"),

    feminine("女神", "9"),
    saudi("沙特", "17"),

    egypt("埃及", "5"),
    uae("阿联酋", "13"),

    travel("旅游", "14");

    public String display;
    /**
     * The seventeen codes run from "1" to "17", each used once, so a code maps back to exactly one
     * constant.
     */
    public String tag;

    private TagType(String display, String tag) {
	this.display = display;
	this.tag = tag;
    }

    public String getDisplay() {
	return display;
    }

    public String getTag() {
	return tag;
    }

    /**
     * Returns the constant's declared name, e.g. "uae", not its display label.
     */
    public String getName() {
	return name();
    }

}
