/*
 * Celebrities video task: the inherited process parses three channel video pages, and their
 * entries are tagged VideoType.celebrities.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class CelebritiesProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/user/Stars121264/videos",
                "https://www.youtube.com/channel/UC8k9ECR1fv4WWZzP5krv90w/videos",
                "https://www.youtube.com/channel/UCcOAIwT4myVTmOxGdwKaqhQ/videos"};
    }


    @Override
    protected int getCategory() {
        // This resolves to 24, so tag() reports "24".
        return VideoType.celebrities.tag;
    }
}
