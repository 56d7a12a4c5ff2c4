<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style of an explorer view: the header, then each item of the navigation with its fields and,
     indented below it, the items shown for it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>
	<xsl:template match="/OpenView">
		<html>
			<head><title><xsl:value-of select="info/@header"/></title></head>
			<body>
				<h2><xsl:value-of select="info/@header"/></h2>
				<xsl:apply-templates select="data/entity/group"/>
				<p><xsl:value-of select="info/@footer"/></p>
			</body>
		</html>
	</xsl:template>
	<xsl:template match="group">
		<div>
			<b><xsl:value-of select="@caption"/></b>
			<xsl:for-each select="field">
				<xsl:text> | </xsl:text><xsl:value-of select="."/>
			</xsl:for-each>
		</div>
		<div style="margin-left:2em">
			<xsl:apply-templates select="table/entity/group"/>
		</div>
	</xsl:template>
</xsl:stylesheet>
