<p>${obj.pageNo} / ${obj.totalPage} (${obj.totalCount})
<#list 1..obj.totalPage as n><#if n != obj.pageNo> <a href="?pageNumber=${n}${query!}">${n}</a></#if></#list></p>
