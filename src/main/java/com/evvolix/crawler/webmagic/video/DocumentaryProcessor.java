/*
 * Documentary video task built on one user video page, with entries tagged VideoType.documentary
 * (31).
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class DocumentaryProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/user/aljazeeradoc/videos"};
    }


    @Override
    protected int getCategory() {
        return VideoType.documentary.tag;
    }

}
