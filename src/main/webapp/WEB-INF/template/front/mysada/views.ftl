<!DOCTYPE html>
<html dir="rtl">
<head>
<meta charset="utf-8">
<title>${(obj.title)!}</title>
</head>
<body>
<#if obj??>
<h1>${obj.title!}</h1>
<#if obj.imgUrl?has_content><p><img src="${obj.imgUrl}" width="100%"></p></#if>
<p><a href="${obj.link!}"><@domain2main domain=obj.link!/></a></p>
<div>${obj.content!}</div>
</#if>
</body>
</html>
