<?xml version="1.0" encoding="UTF-8"?>
<!-- The MIME schema: a message or part is a header and a content (text, bytes or parts). -->
<schema>
  <scalar id="#String"/>
  <scalar id="#byte[]"/>
  <definition id="text_root" name="">
    <field name="header" id="text_header"/>
    <field name="content" id="#String"/>
  </definition>
  <definition id="binary_root" name="">
    <field name="header" id="binary_header"/>
    <field name="content" id="#byte[]"/>
  </definition>
  <definition id="multipart_root" name="">
    <field name="header" id="multipart_header"/>
    <field name="content" id="multipart_content"/>
  </definition>
  <definition id="multipart_content" name="content">
    <field name="part" min="0" max="-1" default="1">
      <choice id="text_root" name="part" min="0" max="-1" default="1"/>
      <choice id="binary_root" name="part" min="0" max="-1" default="0"/>
      <choice id="multipart_root" name="part" min="0" max="-1" default="0"/>
    </field>
  </definition>
  <definition id="text_header" name="header">
    <field name="Content-Type" id="#String" min="0" value="text/plain; charset=UTF-8"/>
    <field name="header" id="#String" nameFixed="false" min="0" max="-1" default="0"/>
  </definition>
  <definition id="binary_header" name="header">
    <field name="Content-Type" id="#String" min="0" value="application/octet-stream"/>
    <field name="header" id="#String" nameFixed="false" min="0" max="-1" default="0"/>
  </definition>
  <definition id="multipart_header" name="header">
    <field name="Content-Type" id="#String" min="0" value="multipart/related"/>
    <field name="header" id="#String" nameFixed="false" min="0" max="-1" default="0"/>
  </definition>
  <root id="text_root"/>
  <root id="binary_root"/>
  <root id="multipart_root"/>
</schema>
