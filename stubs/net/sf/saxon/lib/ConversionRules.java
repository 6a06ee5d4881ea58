// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

// the rules for casting between atomic types (the stand-in applies the standard rules only)
public class ConversionRules {
}
