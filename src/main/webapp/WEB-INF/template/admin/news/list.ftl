<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>新闻</title></head>
<body>
<form method="get" action="${action}">
<input name="keys" value="${keys!}">
<#if action?starts_with("recommend")><select name="status"><option value="">status</option>
<#list ["0", "1"] as s><option value="${s}"<#if (status!"") == s> selected</#if>>${s}</option></#list></select></#if>
<select name="category"><option value="">category</option>
<#list tags as tag><option value="${tag.id?c}"<#if (category!"") == tag.id?c> selected</#if>>${tag.name!}</option></#list></select>
<button type="submit">查询</button>
</form>
<table border="1">
<tr><th>id</th><th>title</th><th>categories</th><th>status</th><th></th></tr>
<#list obj.list as news>
<tr><td>${news.id?c}</td><td>${news.title!}</td><td>${news.categories!}</td><td>${news.status}</td>
<td><a href="${base}/admin/news/edit?id=${news.id?c}">编辑</a> <a href="${base}/admin/news/delete?id=${news.id?c}">删除</a></td></tr>
</#list>
</table>
<#assign query = "&keys=" + (keys!"")?url + "&status=" + (status!"") + "&category=" + (category!"")>
<#include "/template/admin/pager.ftl">
</body></html>
