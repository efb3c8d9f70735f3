<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>编辑站点</title></head>
<body>
<form method="post" action="${base}/admin/mysada/domain/update">
<input type="hidden" name="dm.id" value="${obj.id?c}">
<p>name <input name="dm.name" value="${obj.name!}"></p>
<p>url <input name="dm.url" value="${obj.url!}"></p>
<p><button type="submit">保存</button></p>
</form>
</body></html>
