/*
 * Food video task: the inherited process scrapes the listed cooking channel and user pages.
 */
package com.evvolix.crawler.webmagic.video;

import com.evvolix.crawler.webmagic.annotation.NewsTask;

@NewsTask
public class FoodProcessor extends AbstractYoutobeProcessor {

    @Override
    public String[] urls() {
        // Every page must use the listing layout the base class's xpaths expect, or its entries
        // yield no messages.
        return new String[]{"https://www.youtube.com/channel/UCDqbPrnQRRQrYvRc8wuj2Jw/videos",
                "https://www.youtube.com/user/manalalalem/videos",
                "https://www.youtube.com/channel/UCEEAgVeL0EJMBa5xqPbgpsw/videos",
                "https://www.youtube.com/channel/UCVXD2kNki3rfLMhF8uNIcBQ/videos",
                "https://www.youtube.com/user/meryemelaamrani/videos",
                "https://www.youtube.com/user/TheChefnadia/videos",
                "https://www.youtube.com/channel/UCf9u8N1mZaEDjTZOjeG-CrA/videos",
                "https://www.youtube.com/channel/UCOE-9PcXBBWdHbf7LbSPNhw/videos",
                "https://www.youtube.com/channel/UCOE-9PcXBBWdHbf7LbSPNhw/videos"
        };
    }

    @Override
    protected int getCategory() {
        // This resolves to 28, so each message queued from these pages has tag 28 and tag()
        // reports "28".
        return VideoType.food.tag;
    }
}
