<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>采集站点</title></head>
<body>
<p><a href="${base}/admin/mysada/domain/add">添加站点</a></p>
<table border="1">
<tr><th>id</th><th>name</th><th>url</th><th></th></tr>
<#list obj.list as dm>
<tr><td>${dm.id?c}</td><td>${dm.name!}</td><td>${dm.url!}</td><td><a href="${base}/admin/mysada/domain/edit?id=${dm.id?c}">编辑</a></td></tr>
</#list>
</table>
<#include "/template/admin/pager.ftl">
</body></html>
