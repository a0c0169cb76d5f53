<?xml version="1.0" encoding="UTF-8"?>
<!-- The DIME schema: a message is a list of records, each a header (TYPE, optional ID) and a content. -->
<schema>
  <scalar id="#String"/>
  <scalar id="#byte[]"/>
  <definition id="dime_root" name="">
    <field name="record" min="0" max="-1" default="1">
      <choice id="text_record" name="record" min="0" max="-1" default="1"/>
      <choice id="binary_record" name="record" min="0" max="-1" default="0"/>
    </field>
  </definition>
  <definition id="text_record" name="record">
    <field name="header" id="text_record_header"/>
    <field name="content" id="#String"/>
  </definition>
  <definition id="binary_record" name="record">
    <field name="header" id="binary_record_header"/>
    <field name="content" id="#byte[]"/>
  </definition>
  <definition id="text_record_header" name="header">
    <field name="TYPE" id="#String" value="text/plain; charset=UTF-8"/>
    <field name="ID" id="#String" min="0" default="0"/>
  </definition>
  <definition id="binary_record_header" name="header">
    <field name="TYPE" id="#String" value="application/octet-stream"/>
    <field name="ID" id="#String" min="0" default="0"/>
  </definition>
  <root id="dime_root"/>
</schema>
