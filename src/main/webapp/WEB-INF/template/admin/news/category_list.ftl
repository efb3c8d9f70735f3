<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>新闻分类</title></head>
<body>
<table border="1">
<tr><th>id</th><th>name</th><th>posttype</th></tr>
<#list obj.list as tag>
<tr><td>${tag.id?c}</td><td>${tag.name!}</td><td>${tag.posttype!}</td></tr>
</#list>
</table>
<#include "/template/admin/pager.ftl">
</body></html>
