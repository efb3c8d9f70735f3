<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>添加站点</title></head>
<body>
<form method="post" action="${base}/admin/mysada/domain/o_save">
<p>name <input name="dm.name"></p>
<p>url <input name="dm.url"></p>
<p><button type="submit">保存</button></p>
</form>
</body></html>
