/*
 * Female-category video task: seven user and channel video pages are parsed by the inherited
 * process.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class FemaleProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/user/Duniati/videos", "https://www.youtube.com/user/looliaTV/videos",
                "https://www.youtube.com/channel/UChOPyo-uWLVi5uO53mSBX-w/videos",
                "https://www.youtube.com/user/es2almujarib/videos", "https://www.youtube.com/user/thestylein1/videos",
                "https://www.youtube.com/user/shahadchannel/videos", "https://www.youtube.com/user/mivadean22/videos"};
    }

    @Override
    protected int getCategory() {
        // This resolves to 27, so each message from these pages carries tag 27 and tag() returns
        // "27".
        return VideoType.female.tag;
    }

}
