<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>FAQ</title></head>
<body>
<form method="post" action="${base}/admin/faq/o_update">
<input type="hidden" name="faq.id" value="${obj.id?c}">
<p>title <input name="faq.title" value="${obj.title!}"></p>
<p><textarea name="faq.content" rows="10" cols="80">${obj.content!?html}</textarea></p>
<p><button type="submit">保存</button></p>
</form>
</body></html>
