<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style of a table view: the header, then a row per item with the columns of the view. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>
	<xsl:template match="/OpenView">
		<html>
			<head><title><xsl:value-of select="info/@header"/></title></head>
			<body>
				<h2><xsl:value-of select="info/@header"/></h2>
				<table border="1" cellspacing="0" cellpadding="3">
					<tr>
						<xsl:for-each select="data/entity[1]/group/field">
							<th align="left"><xsl:value-of select="@caption"/></th>
						</xsl:for-each>
					</tr>
					<xsl:for-each select="data/entity/group">
						<tr>
							<xsl:for-each select="field">
								<td><xsl:value-of select="."/></td>
							</xsl:for-each>
						</tr>
					</xsl:for-each>
				</table>
				<p><xsl:value-of select="info/@footer"/></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
