/*
 * Scrapes food articles from the first two pages of one recipe site's article listing. takeHrefs
 * adds each link in the listing stream. takeContent reads the title, date and first image from the
 * article element, removes div blocks and empty paragraphs from the text div, and stores the image
 * markup followed by the body with putField.
 */
package com.evvolix.webmagic.job;

import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.webmagic.AbstractWebmagicJop;

import java.util.List;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

public class FatafeatCom extends AbstractWebmagicJop {

	@Override
	public String[][] urls() {
		return new String[][] { { "https://www.fatafeat.com/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA?page=1", TagType.food.getTag() },
				{ "https://www.fatafeat.com/%D9%85%D9%82%D8%A7%D9%84%D8%A7%D8%AA?page=2", TagType.food.getTag() } };
	}

	public static void main(String[] args) {
		new FatafeatCom().execute();
	}

	@Override
	public String getDoMain() {
		return "fatafeat.com";
	}

	@Override
	public void takeContent(Page page) {
		Html html = page.getHtml();
		Selectable selectable = html.xpath("//article");
		String title = selectable.xpath("//h1/text()").get();
		String time = selectable.xpath("//h3[@class='date']/text()").get();
		String image = selectable.xpath("//img/@src").get();
		String content = html.xpath("//div[@class='text']").get();
		StringBuffer sb = appendImage(image);
		// Div blocks are removed together with their inner text first. Any closing div tags still
		// left are removed two steps later.
		content = clearStr(content, "<div(.*?)>(.*?)</div>", "");
		content = clearStr(content, "<p><br></p>", "");
		content = clearStr(content, "</div>", "");
		content = clearStr(content, "<p> </p>", "");
		content = deleteCRLF(content);
		sb.append(content);
		putField(page, title, sb.toString(), time);
	}

	@Override
	public List<MainData> takeHrefs(Page page) {
		Html html = page.getHtml();
		List<Selectable> nodes = html.xpath("//div[@class='stream article ias-item infinite-item']/a/@href").nodes();
		for (Selectable node : nodes) {
			addMainData(node.get());
		}
		return hrefs;
	}
}
