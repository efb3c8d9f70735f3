/*
 * Diversified video task: channel and user video pages are parsed by the inherited process, and
 * their entries are tagged VideoType.diversified.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class DiversifiedProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        return new String[]{"https://www.youtube.com/channel/UCzTEXpQyg_vmWtAmXjbXNjA/videos",
                "https://www.youtube.com/channel/UCX1v5fqYJ-N9iMoziAL1UXA/videos",
                "https://www.youtube.com/user/azay11111/videos", "https://www.youtube.com/user/subvideosyoungmola/videos",
                "https://www.youtube.com/user/national15995/videos", "https://www.youtube.com/user/national15995/videos"};
    }


    @Override
    protected int getCategory() {
        // This resolves to 29, so each queued message carries tag 29 and tag() returns "29".
        return VideoType.diversified.tag;
    }

}
