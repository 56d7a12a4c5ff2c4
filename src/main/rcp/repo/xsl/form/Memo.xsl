<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style of a form: the header and the kind of item, then per page its fields (caption and
     value) and the tables of related items it holds. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>
	<xsl:template match="/OpenView">
		<html>
			<head><title><xsl:value-of select="info/@header"/></title></head>
			<body>
				<h2><xsl:value-of select="info/@header"/></h2>
				<xsl:for-each select="data/entity">
					<h3><xsl:value-of select="@caption"/></h3>
					<xsl:apply-templates select="group"/>
				</xsl:for-each>
				<p><xsl:value-of select="info/@footer"/></p>
			</body>
		</html>
	</xsl:template>
	<xsl:template match="group">
		<h4><xsl:value-of select="@caption"/></h4>
		<table cellspacing="0" cellpadding="3">
			<xsl:for-each select="field">
				<tr><td><b><xsl:value-of select="@caption"/></b></td><td><xsl:value-of select="."/></td></tr>
			</xsl:for-each>
		</table>
		<xsl:for-each select="table">
			<h4><xsl:value-of select="@caption"/></h4>
			<table border="1" cellspacing="0" cellpadding="3">
				<tr>
					<xsl:for-each select="entity[1]/group/field">
						<th align="left"><xsl:value-of select="@caption"/></th>
					</xsl:for-each>
				</tr>
				<xsl:for-each select="entity/group">
					<tr>
						<xsl:for-each select="field">
							<td><xsl:value-of select="."/></td>
						</xsl:for-each>
					</tr>
				</xsl:for-each>
			</table>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
