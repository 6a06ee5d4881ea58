package com.welromex.xslt3.style;

import net.sf.saxon.style.StyleElement;

// xsl:mode; getObjectName() is null for the unnamed mode.
public class XSLMode extends StyleElement {
}
