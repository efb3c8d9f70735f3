<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>添加規則</title></head>
<body>
<form method="post" action="${base}/admin/mysada/rule/o_save">
<#assign domains = obj>
<#include "form.ftl">
</form>
</body></html>
