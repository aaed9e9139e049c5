<#assign fckeditor = "net.drarara.v3.component.fckeditor.tag.Fckeditor"?new()>
<html>
<body>
<form method="post" action="editor.ftl">
	<@fckeditor instanceName="content" contextPath="/net" value="<b>Hello</b>"/>
	<input type="submit" value="Save"/>
</form>
</body>
</html>
