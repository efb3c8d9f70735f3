/*
 * Trending video task: it reads the trending feed for the two regions chosen by the gl query
 * parameter.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class TrendingProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/feed/trending?gl=SA", "https://www.youtube.com/feed/trending?gl=EG"};
    }

    @Override
    protected int getCategory() {
        // This resolves to 21, so tag() returns "21".
        return VideoType.trending.tag;
    }

}
