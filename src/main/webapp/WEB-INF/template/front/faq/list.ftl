<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>FAQ</title>
</head>
<body>
<ul>
<#list obj as faq>
<li><a href="${base}/faq/view/${faq.id?c}">${faq.title!}</a></li>
</#list>
</ul>
</body>
</html>
