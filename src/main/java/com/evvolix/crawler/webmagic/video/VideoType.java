package com.evvolix.crawler.webmagic.video;

/**
 * Video categories, each with an Arabic display label and a numeric tag.
 */
public enum VideoType {

    /**
     * The tags run from 21 to 31 in declaration order, and each one is used as a processor's
     * category number.
     */
    trending("منتشرة", 21), news("أخبار", 22), sports("رياضة", 23), celebrities("مشاهير",
            24), music("موسيقى", 25), funny("تسلية", 26), female("أنثى", 27), food("طبخ",
            28), diversified("منوع", 29), tech("تقنية", 30), documentary("وثائقي", 31);

    public String display;
    public int tag;

    private VideoType(String display, int tag) {
        this.display = display;
        this.tag = tag;
    }

    public String getDisplay() {
        return display;
    }

    public int getTag() {
        return tag;
    }

    public String getName() {
        // Returns the constant's identifier, for example "food", not the Arabic display label.
        return this.name();
    }

}
