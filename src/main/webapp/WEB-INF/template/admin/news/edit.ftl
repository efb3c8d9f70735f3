<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>新闻</title></head>
<body>
<h1>${news.title!}</h1>
<p>${news.categories!}:<#list obj as tag> ${tag.id?c} ${tag.name!}</#list></p>
<form method="post" action="${base}/admin/news/o_update">
<input type="hidden" name="news.id" value="${news.id?c}">
<p>status <select name="news.status"><#list [0, 1] as s><option value="${s}"<#if news.status == s> selected</#if>>${s}</option></#list></select></p>
<p><button type="submit">保存</button></p>
</form>
</body></html>
