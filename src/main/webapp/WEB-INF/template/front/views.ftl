<!DOCTYPE html>
<html dir="rtl">
<head>
<meta charset="utf-8">
<title>${(obj.title)!}</title>
</head>
<body>
<#if obj??>
<h1>${obj.title!}</h1>
<p><a href="${obj.url!}"><@domain2main domain=obj.url!/></a></p>
<div>${obj.content!}</div>
</#if>
</body>
</html>
