/*
 * Crawls a health news site's listing pages and republishes each linked article as cleaned HTML.
 * process reads the article cards from a listing page, with a second card selector as a fallback,
 * and hands each link and thumbnail to take. take loads the article and rebuilds its body HTML. It
 * then strips markup and text through a fixed chain of inherited helpers and passes the result to
 * post. initEndList fills the two marker lists that subStringContent and deleteStr read, so
 * process must run it before take needs them.
 */
package com.evvolix.crawler.webmagic.health;

import com.evvolix.crawler.webmagic.AbstractCrawlerJop;
import com.evvolix.crawler.webmagic.TagType;
import com.evvolix.crawler.webmagic.annotation.NewsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionException;

import us.codecraft.webmagic.Page;
import us.codecraft.webmagic.selector.Html;
import us.codecraft.webmagic.selector.Selectable;

/**
 * 每日医疗
 * 
 */
@NewsTask
public class DailymedicalInfoJob extends AbstractCrawlerJop {

    public void process(Page page) {
        initEndList();
        Html html = page.getHtml();
        List<Selectable> nodes = html.xpath("//div[@id='masonry-grid']/article").nodes();
        // When the grid layout yields no cards, the page is searched again with the column-based
        // card layout.
        if (nodes.size() <= 0) {
            nodes = html.xpath("//article[@class='columns medium-6 small-12']").nodes();
        }
        for (Selectable node : nodes) {
            String url = node.xpath("//h2/a/@href").get();
            String image = node.xpath("//div/a/img/@src").get();
            take(url, image);
        }

    }

    public void take(String url, String img) {
        Html html = getHtml(url);
        // 获取标题
        String title = html.xpath("//h1[@class='name post-title entry-title']/span[@itemprop='name']/text()").get();
        // 获取时间
        String time = html.xpath("//div[@class='post-meta-right']/span[@class='tie-date']/text()").get();
        // A page without a title is skipped and nothing is posted; the date read just above is
        // then discarded.
        if (StringUtils.isBlank(title)) {
            return;
        }
        // 获取正文节点
        List<Selectable> nodes = html.xpath("//div[@class='entry']").nodes();
        // The body uses the same fallback: entry divs first, and bodyDiv only when no entry div
        // exists.
        if (nodes.size() <= 0) {
            nodes = html.xpath("//div[@id='bodyDiv']").nodes();
        }
        // 获取内容
        StringBuffer sb = new StringBuffer();
        for (Selectable node : nodes) {
            sb.append(node.get());
        }

        // 获取图片
        List<Selectable> imgsNodes = html.xpath("//img").nodes();
        Map<String, String> imgMap = new HashMap<String, String>();
        // Maps each image src to that img element's own serialized HTML; when two images share a
        // src, the later one wins.
        for (Selectable imgNode : imgsNodes) {
            String imgUrl = imgNode.xpath("//img/@src").get();
            imgMap.put(imgUrl, imgNode.get());
        }
        String content = sb.toString();

        Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Each verbatim occurrence of an original img tag becomes a bare tag with only src and
            // full width, e.g. an img with class, alt and src="a.jpg" becomes <img src="a.jpg"
            // width="100%">. A tag whose text differs from the body's text is left as is.
            content = StringUtils.replace(content, value, "<img src=\"" + key + "\" width=\"100%\">");
        }

        // 去掉iframe
        content = clearIframe(content);
        // 去掉Advertisement
        content = clearStr(content, "Advertisement", "");
        // 去掉 class
        content = clearStr(content, " class=\"((.|\n)+?)\"", "");
        // 处理div
        content = clearDiv(content);
        // 处理js
        content = clearScriptText(content);
        // 去掉笔记
        content = clearNote(content);

        // The listing thumbnail, if the card had one, is added only when no image survived the
        // cleanup. It goes in front, so the cut below cannot remove it.
        if (img != null && !content.contains("<img src=")) {
            content = "<p><img src=\"" + img + "\" width=\"100%\"></p>" + content;
        }
        content = subStringContent(content);
        content = clearNoscript(content);
        // 去掉包裹图片的新窗口链接
        content = clearStr(content, "<a\\s*href=\"[^>]*?\"\\s*target=\"_blank\"\\s*>.*?(<img .*?>).*?</a>", "$1");
        content = clearAhref(content);
        content = deleteStr(content);
        content = deleteAllCRLF(content);
        content = clearStr(content, "شارك", "");
        // List items are removed before their list wrappers, so an emptied ul still matches the
        // next pattern.
        content = clearStr(content, "<li>((.|\n)+?)</li>", "");
        content = clearStr(content, "<ul>((.|\n)*?)</ul>", "");
        // The listing thumbnail is passed to post as well, whether or not it was inserted into the
        // body above.
        post(title, content, img, url, time);
    }

    @Override
    public String[] urls() {
        String[] urls = {"http://www.dailymedicalinfo.com/infographics/", "http://www.dailymedicalinfo.com/info-pic/", "http://www.dailymedicalinfo.com/news/",
                "http://www.dailymedicalinfo.com/public-health/"};
        return urls;
    }

    /**
     * Runs the job once through the inherited execute.
     */
    public static void main(String[] args) throws JobExecutionException {
        new DailymedicalInfoJob().execute();
    }

    @Override
    public String tag() {
        return TagType.health.tag;
    }

    /**
     * Cut markers: the body is truncated where the first of these that is found begins.
     */
    private List<String> endList = new ArrayList<String>();
    /**
     * Exact paragraphs that are removed from the body wherever they occur.
     */
    private List<String> deleteList = new ArrayList<String>();

    // 初始化
    private void initEndList() {
        // process calls this at the start of each listing page, so both lists are filled before
        // any take runs.
        endList.add("<p>اقرأ أيضاً:</p>");
        deleteList.add("<p>اقرأ أيضاً:ما يجب أن تعرفه عن الحروق وأنواعها&nbsp;</p>");
        deleteList.add("<p>اقرأ أيضاً: أسباب الأزمات القلبية وكيفية التعامل معها</p>");
        deleteList.add("<p>اقرأ أيضاً: فوائد الزعتر واستخداماته المذهلة في المنزل كمعطر ومبيد حشري !</p>");
    }

    // 剪切字符串
    private String subStringContent(String content) {
        for (String endStr : endList) {
            // Markers are tried in list order, and the cut happens at the first one found, not at
            // the earliest position; the marker is cut too. With the marker at index 120,
            // characters 0 to 119 are kept.
            int endIndex = content.indexOf(endStr);
            if (endIndex >= 0) {
                content = content.substring(0, endIndex);
                break;
            }
        }
        return content;
    }

    // 删除特定字符串
    private String deleteStr(String content) {
        for (String delete : deleteList) {
            // Each listed paragraph is passed to clearStr as the pattern, with an empty
            // replacement.
            content = clearStr(content, delete, "");
        }
        return content;
    }
}
