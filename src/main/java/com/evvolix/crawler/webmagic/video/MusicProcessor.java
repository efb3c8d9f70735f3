/*
 * Music video task: three user video pages and one playlist page are run through the same listing
 * parser.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class MusicProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/user/RotanaAudio/videos",
                "https://www.youtube.com/user/mazzika/videos", "https://www.youtube.com/user/MelodyMusicGroup/videos",
                "https://www.youtube.com/playlist?list=PLFgquLnL59alJO8Qu_O-n4GhDQo8mbkHi"};
    }

    @Override
    protected int getCategory() {
        // This resolves to 25, which becomes both the message tag and the "25" returned by tag().
        return VideoType.music.tag;
    }

}
