/*
 * Funny video task: four channel video pages are parsed by the inherited process.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class FunnyProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/channel/UC_IHaThihnZsKHauK2qrgJQ/videos",
                "https://www.youtube.com/channel/UCQsvJ5DS84bH8lEnpJ0dBAQ/videos",
                "https://www.youtube.com/channel/UCFhEILH_HlCMZtRBAx_glJw/videos",
                "https://www.youtube.com/channel/UCwk5jTmfbADXT3ZgoCh0qEA/videos"};
    }

    @Override
    protected int getCategory() {
        // This resolves to 26, so each message from these channels is tagged 26 and tag() returns
        // "26".
        return VideoType.funny.tag;
    }
}
