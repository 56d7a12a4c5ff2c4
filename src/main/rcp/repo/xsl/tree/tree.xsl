<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style of a tree view: the header, then a line per shown node, indented by its level. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>
	<xsl:template match="/OpenView">
		<html>
			<head><title><xsl:value-of select="info/@header"/></title></head>
			<body>
				<h2><xsl:value-of select="info/@header"/></h2>
				<xsl:for-each select="data/entity/group/field">
					<div><xsl:value-of select="."/></div>
				</xsl:for-each>
				<p><xsl:value-of select="info/@footer"/></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
