package com.welromex.ee.packages;

import net.sf.saxon.style.StyleElement;

// xsl:override within xsl:use-package: its children replace components of the used package.
public class XSLOverride extends StyleElement {
}
