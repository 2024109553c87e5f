<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/dependencies">
    <html><body><h3>Open Source Licenses</h3><table>
      <xsl:for-each select="dependency">
        <tr><td><xsl:value-of select="name"/></td><td><xsl:value-of select="version"/></td><td><xsl:value-of select="license"/></td></tr>
      </xsl:for-each>
    </table></body></html>
  </xsl:template>
</xsl:stylesheet>
