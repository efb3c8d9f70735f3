<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>FAQ</title></head>
<body>
<form method="post" action="${base}/admin/faq/o_save">
<p>title <input name="faq.title"></p>
<p><textarea name="faq.content" rows="10" cols="80"></textarea></p>
<p><button type="submit">保存</button></p>
</form>
</body></html>
