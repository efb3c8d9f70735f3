<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>编辑規則</title></head>
<body>
<form method="post" action="${base}/admin/mysada/rule/o_update">
<#assign rule = obj>
<input type="hidden" name="rule.id" value="${rule.id?c}">
<#include "form.ftl">
</form>
</body></html>
