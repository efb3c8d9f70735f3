/*
 * News video task: user video pages plus one playlist page are scraped by the inherited process.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class NewsProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        // The playlist page is parsed with the same entry xpaths as the channel pages.
        return new String[]{"https://www.youtube.com/user/aljazeerachannel/videos",
                "https://www.youtube.com/user/RTarabic/videos",
                "https://www.youtube.com/user/televisionOrient/videos",
                "https://www.youtube.com/user/alaantube/videos",
                "https://www.youtube.com/user/ElWatanNews/videos",
                "https://www.youtube.com/playlist?list=PLPMXgosg0OYN4jX4DYN8RhW6BHtPt4c64",
                "https://www.youtube.com/user/france24arabic/videos"};
    }

    @Override
    protected int getCategory() {
        // This resolves to 22, so each message from these pages carries tag 22 and tag() returns
        // "22".
        return VideoType.news.tag;
    }

}
