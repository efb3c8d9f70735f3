<p>name <input name="rule.name" value="${(rule.name)!}"></p>
<p>domain <select name="rule.crawlerDomainyId">
<#list domains as dm><option value="${dm.id?c}"<#if rule?? && rule.crawlerDomainyId == dm.id> selected</#if>>${dm.name!}</option></#list>
</select></p>
<p>url <input name="rule.url" value="${(rule.url)!}"></p>
<p>cron <input name="rule.cron" value="${(rule.cron)!}"></p>
<p>job class <input name="rule.pkg" value="${(rule.pkg)!}"></p>
<p><label><input type="checkbox" name="rule.enable" value="true"<#if rule?? && rule.enable> checked</#if>> enable</label>
<label><input type="checkbox" name="rule.test" value="true"<#if rule?? && rule.test> checked</#if>> test</label></p>
<p><button type="submit">保存</button></p>
