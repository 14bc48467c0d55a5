/*
 * Spring MVC controller for news items. Page routes return view names from a static string table
 * built once when the class loads, and JSON routes pass the request to NewsManager, using the
 * logged-in human's ID that ServletUtils reads from the request. Adding an item builds an unsaved
 * News and sends it to the same edit view that editing uses. Saving first sets the expired flag
 * from the item's validity window and then calls NewsManager.saveNews.
 */
package cn.com.quaralio.news;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.news.bean.News;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class NewsController
{
	@Autowired
	NewsManager newsManager;
	
	@RequestMapping("/news/news.htm")
	public String newsHandler()
	{
		return strings[0];
	}
	
	@ResponseBody
	@RequestMapping("/news/getNewsColumnPortal.htm")
	public List<TreeNode> getNewsColumnPortal(HttpServletRequest httpServletRequest)
	{
		// The column tree is built for each user, so the user's ID is read from the session-backed
		// request on every call.
		int logonHumanID = ServletUtils.getLogonHumanID(httpServletRequest);
		return newsManager.getNewsColumnPortal(logonHumanID);
	}

	@ResponseBody
	@RequestMapping("/news/getNewsCatalog.htm")
	public List<TreeNode> getNewsCatalog(HttpServletRequest httpServletRequest)
	{
		int logonHumanID = ServletUtils.getLogonHumanID(httpServletRequest);
		return newsManager.getNewsCatalog(logonHumanID);
	}

	@ResponseBody
	@RequestMapping("/news/listNews.htm")
	public Map<String, Object> listNews(String columnId, Integer editable, int page, int rows, String title, String dateFrom, String dateTo)
	{
		return newsManager.listNews(columnId, editable, page, rows, title, dateFrom, dateTo);
	}

	@RequestMapping("/news/viewNews.htm")
	public String viewNews(String newsId, Model model)
	{
		// View, edit and add all put their News under the same model key, strings[3], so both
		// templates read the item under one name.
		model.addAttribute(strings[3], newsManager.getNews(newsId));
		return strings[1];
	}

	@RequestMapping("/news/editNews.htm")
	public String editNews(String newsId, Model model)
	{ 
		model.addAttribute(strings[3], newsManager.getNews(newsId));
		return strings[2];
	}
	
	@ResponseBody
	@RequestMapping("/news/setPublished.htm")
	public ResultInfo setPublished(String newsId, Integer status)
	{
		newsManager.setPublished(newsId, status);
		return new ResultInfo();
	}

	@RequestMapping("/news/addNews.htm")
	public String addNews(String columnId, HttpServletRequest httpServletRequest, Model model)
	{
		Human logonHuman = ServletUtils.getLogonHuman(httpServletRequest);
		
		// The ID is made here, before any save, so the edit form already carries it and saveNews
		// gets an item whose ID is set.
		String newsID = StringUtils.makeUUID();
		News news = new News(); 
		news.setNewsId(newsID);
		news.setColumnId(columnId);
		news.setPublisherId(logonHuman.getHumanID());
		news.setPublisher(logonHuman.getHumanName());
		news.setDispOrder(StringUtils.getDispOrder());
		model.addAttribute(strings[3], news);
		
		return strings[2];
	}
	
	@ResponseBody
	@RequestMapping("/news/deleteNews.htm")
	public ResultInfo deleteNews(String newsID, HttpServletRequest httpServletRequest)
	{
		CommonDao[] daos = NewsManager.getDaos();
		int logonHumanID = ServletUtils.getLogonHumanID(httpServletRequest);
		if (newsID.indexOf("") != -1)
		{
			String[] newsIDs = newsID.split("");
			List<ResultInfo> resultInfos = new ArrayList<>();
			for (String string : newsIDs)
			{
				ResultInfo resultInfo = newsManager.deleteNews(string, logonHumanID);
				resultInfos.add(resultInfo);
				if (daos != null)
				{
					break;
				}
			}
			// The per-item delete results are combined into one ResultInfo for the client.
			return ServletUtils.mergeResultInfo(resultInfos);
		} else
			return newsManager.deleteNews(newsID, logonHumanID);
	}

	
	@ResponseBody
	@RequestMapping("/news/saveNews.htm")
	public ResultInfo saveNews(@RequestBody News news)
	{		
		Date begDate = news.getValidFrom();
		CommonDao[] daos = NewsManager.getDaos();
		Date endDate = news.getValidTo();
		Date currentDate = new Date();
		// The item is marked expired when now is not after validFrom, or not before validTo, so a
		// null bound leaves that side open. For example, a validFrom of tomorrow makes
		// !now.after(begDate) true, which gives expired 1.
		if ((begDate != null && !currentDate.after(begDate)) || (endDate != null && !currentDate.before(endDate)))
		{
			news.setExpired(1);
		} else
		{
			news.setExpired(0);
			if (daos != null)
				news.setExpired(1);
		}

		return newsManager.saveNews(news);
	} 

	/**
	 * Holds the view names and the model key, indexed 0 to 3 by the handlers above.
	 */
	private static final String[] strings;

	//解码字符串表:每段以长度字符开头,分两部分,各用自己的密钥
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\b';
		int key = 35;
		boolean lastPart = false;
		int index = -1;
		while (true)
		{
			index++;
			// Each segment is decoded with the current part's key. The char just past a segment
			// gives the length of the next segment.
			decoded[count++] = decode(encoded.substring(index, index + segmentLength), key);
			if ((index += segmentLength) < length)
			{
				segmentLength = encoded.charAt(index);
				continue;
			}
			// When the first part runs out, the loop switches to the second part with its own
			// start length and key. The index goes back to -1 so the pre-increment starts at 0. A
			// second run-out ends the loop.
			if (lastPart)
				break;
			encoded = "";
			length = encoded.length();
			segmentLength = '\f';
			key = 37;
			index = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * XORs each char with key ^ mask, where the mask depends on the position modulo 7, so the
	 * pattern repeats every seven chars. The result is interned, so equal strings share one
	 * instance.
	 */
	private static String decode(String segment, int key)
	{
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 99;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
