/*
 * Sports video task: three video pages are parsed by the inherited process.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class SportsProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/user/iLHiLaLi/videos",
                "https://www.youtube.com/user/ElkoraMshM33fify/videos",
                "https://www.youtube.com/channel/UCWI-Cx0Hp6u-njcdr8bJRMA/videos"};
    }

    @Override
    protected int getCategory() {
        // This resolves to 23, which tag() reports as "23".
        return VideoType.sports.tag;
    }

}
