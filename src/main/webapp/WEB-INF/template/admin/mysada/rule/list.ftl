<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>采集規則</title></head>
<body>
<p><a href="${base}/admin/mysada/rule/add">添加規則</a></p>
<table border="1">
<tr><th>id</th><th>name</th><th>domain</th><th>url</th><th>cron</th><th>pkg</th><th>enable</th><th>task_on</th><th>task</th><th></th></tr>
<#list obj.list as rule>
<tr><td>${rule.id?c}</td><td>${rule.name!}</td><td>${rule.crawlerDomainyId?c}</td><td>${rule.url!}</td><td>${rule.cron!}</td>
<td>${rule.pkg!}</td><td>${rule.enable?c}</td><td>${rule.taskOn?c}</td><td>${rule.task!}</td>
<td><a href="${base}/admin/mysada/rule/edit?id=${rule.id?c}">编辑</a>
<a href="${base}/admin/mysada/rule/start?id=${rule.id?c}">start</a>
<a href="${base}/admin/mysada/rule/stop?id=${rule.id?c}">stop</a></td></tr>
</#list>
</table>
<#include "/template/admin/pager.ftl">
</body></html>
