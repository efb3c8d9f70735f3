<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${(obj.title)!}</title>
</head>
<body>
<#if obj??>
<h1>${obj.title!}</h1>
<div>${obj.content!}</div>
</#if>
</body>
</html>
