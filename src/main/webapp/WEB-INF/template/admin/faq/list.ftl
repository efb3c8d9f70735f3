<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>FAQ</title></head>
<body>
<p><a href="${base}/admin/faq/add">添加</a> <a href="${base}/admin/faq/save2json">save2json</a></p>
<table border="1">
<tr><th>id</th><th>title</th><th></th></tr>
<#list obj.list as faq>
<tr><td>${faq.id?c}</td><td>${faq.title!}</td><td><a href="${base}/admin/faq/edit?id=${faq.id?c}">编辑</a>
<a href="${base}/admin/faq/delete?id=${faq.id?c}">删除</a></td></tr>
</#list>
</table>
<#include "/template/admin/pager.ftl">
</body></html>
