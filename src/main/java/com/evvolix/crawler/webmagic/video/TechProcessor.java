/*
 * Tech video task built on one user video page, with entries tagged VideoType.tech (30).
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class TechProcessor extends AbstractYoutobeProcessor {


    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/user/AndroidBashaOfficial/videos"};
    }


    @Override
    protected int getCategory() {
        return VideoType.tech.tag;
    }


}
