<scm>
    <element block="0" global="true" name="Q{http://www.w3.org/2005/xpath-functions}analyze-string-result" type="4"/>
    <element block="0" global="true" name="Q{http://www.w3.org/2005/xpath-functions}match" type="5"/>
    <element block="0" global="true" name="Q{http://www.w3.org/2005/xpath-functions}non-match" type="string"/>
    <element block="0" global="true" name="Q{http://www.w3.org/2005/xpath-functions}group" type="6"/>
    <complexType block="0" derivation="1" particle="7" variety="2"/>
    <complexType block="0" derivation="1" particle="8" variety="3"/>
    <complexType block="0" derivation="1" particle="8" uses="9" variety="3"/>
    <particle group="10" max="-1" min="0"/>
    <particle group="11" max="1" min="1"/>
    <use declaration="12" required="true"/>
    <group compositor="choice" particles="13 14"/>
    <group compositor="sequence" particles="15"/>
    <attribute name="Q{}nr" type="nonNegativeInteger"/>
    <particle element="1" max="1" min="1"/>
    <particle element="2" max="1" min="1"/>
    <particle element="3" max="-1" min="0"/>
</scm>
