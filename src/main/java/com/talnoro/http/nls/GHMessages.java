/*
 * Holds the translatable text for the HTTP plug-in as public static String fields, filled once
 * from a properties resource bundle when the class is first used. Eclipse's NLS loader matches
 * each field name to a bundle key of the same name and assigns that key's text to the field by
 * reflection. After that, GHMessageIdDecorator.decorate is called with a second bundle name and
 * this class. Callers read the fields directly, and no instance is ever created. The one rule that
 * matters is the order of the static block: loading comes first, decoration second, and both
 * finish before any field read returns.
 */
package com.talnoro.http.nls;

import com.talnoro.common.GHMessageIdDecorator;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives the class the static initializeMessages and bind helpers from the Eclipse
 * OSGi utilities. NLS reflects over every field this class declares to find the ones to fill. Each
 * field that is to receive text must be public, static, non-final and of type String. Making one
 * final or private stops the loader from assigning it, and it then keeps a default value instead
 * of bundle text.
 */
public class GHMessages extends NLS {

    /**
     * NLS turns this dotted name into a resource path by replacing dots with slashes and adding
     * ".properties". It loads the result through this class's class loader. Locale variants are
     * tried as well. For a default locale of de_CH, the files GHMessages_de_CH, GHMessages_de and
     * GHMessages are looked up, and the more specific text wins for a key defined in several. The
     * trailing marker tells Eclipse's string externalization checker not to flag the literal
     * itself as needing translation.
     */
    private static final String BUNDLE_NAME = "com.talnoro.http.nls.GHMessages"; //$NON-NLS-1$
    /**
     * Read only in the static block, where it is handed to GHMessageIdDecorator.decorate together
     * with this class. That call runs after initializeMessages, so it is given fields that already
     * hold bundle text.
     */
    private static final String BUNDLE_MSGIDS = "com.talnoro.http.nls.GHMessageIdentifiers";

    /**
     * From here on, each field name is itself the lookup key, compared case-sensitively and
     * character for character with the keys in the properties files. Renaming a field means
     * renaming the key in every locale's file, or the new name finds no entry. When no entry is
     * found, NLS stores a placeholder string that names the missing key and the bundle, and logs a
     * warning, so a lookup miss still yields a non-null string. A key in the files with no
     * matching field is simply never assigned anywhere.
     */
    public static String AddPathSegmentAction_addNewPathSeg;
    public static String AddQuerySegmentAction_addNewQuery;
    public static String AddURLTemplateAction_addNewURL;
    public static String AlgorithmTranslator_invalidSignatureAlgo;
    public static String AlgorithmTranslator_invalidEncryptionAlgo;
    public static String AutomationServerHTTPMonitorProvider_0;
    public static String AutomationServerHTTPMonitorProvider_1;
    public static String AutomationServerHTTPMonitorProvider_2;
    public static String AutomationServerHTTPMonitorProvider_addedRule;
    public static String AutomationServerHTTPMonitorProvider_processingError;
    public static String AutomationServerHTTPMonitorProvider_errorWhileRecording;
    public static String AutomationServerHTTPMonitorProvider_failedToCreateRule;
    public static String AutomationServerHTTPMonitorProvider_failedToRemoveRule;
    public static String ApiKeySecurity_configurationRequestDescription;
    public static String AuthenticationTypes_basic;
    public static String AuthenticationTypes_basicTooltip;
    public static String AuthenticationTypes_digest;
    public static String AuthenticationTypes_digestTooltip;
    public static String AuthenticationTypes_NTLM;
    public static String AuthenticationTypes_NTLMTooltip;
    public static String AuthenticationTypes_SPENEGO;
    public static String AuthenticationTypes_SPENEGOTooltip;
    public static String AuthorizationConfigurationRequest_description;
    public static String AuthorizationConfigurationRequest_title;
    public static String BearerConfigurationRequest_description;
    public static String BearerConfigurationRequest_tagLabel;
    public static String BearerConfigurationRequest_title;
    public static String BearerConfigurationRequest_tokenLabel;
    public static String ClientSettingsForHttp_all;
    public static String ClientSettingsForHttp_authentication;
    public static String ClientSettingsForHttp_domain;
    public static String ClientSettingsForHttp_maxConnectionsPerHost;
    public static String ClientSettingsForHttp_none;
    public static String ClientSettingsForHttp_password2;
    public static String ClientSettingsForHttp_preemptiveBasicAuth;
    public static String ClientSettingsForHttp_proxyServer;
    public static String ClientSettingsForHttp_username2;
    public static String ClientSettingsForHttp_virtualClientAddress;
    public static String CommonSettingsPanelForHttp_host;
    public static String CommonSettingsPanelForHttp_port;
    public static String CommonSettingsPanelForHttp_rootResourcePath;
    public static String CommonSettingsPanelForHttp_rootResourcePathEG;
    public static String CopyURLTemplatesAction_copySelectedURLTemplate;
    /**
     * The numeric suffix is part of the key, not an index. The properties files must contain
     * exactly DefaultConfigurationRequest_6, and no other numbered keys are implied by it.
     */
    public static String DefaultConfigurationRequest_6;
    public static String DefaultConfigurationRequest_description;
    public static String DefaultConfigurationRequest_tagTooltip;
    public static String DIMEAttachmentProcessor_changeMessageType;
    public static String DIMEAttachmentProcessor_dimeAttachment;
    public static String DIMEAttachmentProcessor_inOrderTosyeDIMEMessage;
    public static String EditParameterizedURLPanel_editPathSeg;
    public static String EditParameterizedURLPanel_editQuerySeg;
    public static String EditParameterizedURLPanel_newPathSeg;
    public static String EditParameterizedURLPanel_newQuesySeg;
    public static String EditParameterizedURLPanel_paramTerised;
    public static String EditParameterizedURLPanel_pathSeg;
    public static String EditParameterizedURLPanel_querySeg;
    public static String EditParameterizedURLPanel_requestContainsBody;
    public static String EditParameterizedURLPanel_templateName;
    public static String EditPathSegmentAction_editSelectedPath;
    public static String EditPathSegmentPanel_literal;
    public static String EditPathSegmentPanel_parameterised;
    public static String EditPathSegmentPanel_type;
    public static String EditQuerySegmentAction_editSelectedQuesy;
    public static String EditQuerySegmentPanel_DefaultValueLabel;
    public static String EditQuerySegmentPanel_literal;
    public static String EditQuerySegmentPanel_nameValuePair;
    public static String EditQuerySegmentPanel_parameterised;
    public static String EditQuerySegmentPanel_parameterName;
    public static String EditQuerySegmentPanel_required;
    public static String EditQuerySegmentPanel_type;
    public static String EditQuerySegmentPanel_value;
    public static String EditURLTemplateAction_editSelectedURL;
    /**
     * The GenrateTokenPanel_ prefix must be kept exactly as written. The loader matches spelling
     * literally, so changing the prefix here without changing each bundle file leaves all twelve
     * fields of this group holding missing-key placeholders.
     */
    public static String GenrateTokenPanel_authLabel;
    public static String GenrateTokenPanel_redirectLabel;
    public static String GenrateTokenPanel_progressTitle;
    public static String GenrateTokenPanel_progressMsg;
    public static String GenrateTokenPanel_ok;
    public static String GenrateTokenPanel_cancel;
    public static String GenrateTokenPanel_error_text1;
    public static String GenrateTokenPanel_error_text2;
    public static String GenrateTokenPanel_toolTip_authEndpointField;
    public static String GenrateTokenPanel_toolTip_redirectURIField;
    public static String GenrateTokenPanel_serverJob_start;
    public static String GenrateTokenPanel_serverJob_error;
    public static String HttpAuthorizationConfigurationRequest_description;
    public static String HttpAuthorizationConfigurationRequest_passwordLabel;
    public static String HttpAuthorizationConfigurationRequest_usernameLabel;
    public static String HttpByteArrayMessageType_byteArray;
    public static String HttpConsumerPanel_propertyFilters;
    /**
     * This PathFilter_ field sits among the HttpConsumerPanel_ fields, as do PathFilter_exactPath
     * and PathFilter_onlySubpaths further down. Field order has no effect on loading, because NLS
     * matches by name, so fields may be regrouped freely.
     */
    public static String PathFilter_allowSubpaths;
    public static String HttpConsumerPanel_client;
    public static String HttpConsumerPanel_clientHostName;
    public static String HttpConsumerPanel_comsumerWillSeeAllMessage;
    public static String HttpConsumerPanel_consumerWillCatchAllMessage;
    public static String HttpConsumerPanel_currentMode;
    public static String HttpConsumerPanel_EditFilterLabel;
    public static String PathFilter_exactPath;
    public static String HttpConsumerPanel_headerFilters;
    public static String HttpConsumerPanel_filterHeaderValue;
    public static String HttpConsumerPanel_filterHttpMethod;
    public static String HttpConsumerPanel_filterResourcePath;
    public static String HttpConsumerPanel_host;
    public static String HttpConsumerPanel_leaveFeildBlankToListenForRequest;
    public static String HttpConsumerPanel_leaveThisField;
    public static String HttpConsumerPanel_leaveThisFieldBlank;
    public static String HttpConsumerPanel_NewFilterLabel;
    public static String PathFilter_onlySubpaths;
    public static String HttpConsumerPanel_requestURI1;
    public static String HttpConsumerPanel_requestURI2;
    public static String HttpConsumerPanel_resource1;
    public static String HttpConsumerPanel_resource2;
    public static String HttpConsumerPanel_resourceName;
    public static String HttpConsumerPanel_thisIsMachineNameActingAsClientToServer;
    public static String HttpConsumerPanel_uriIdentifiesResource;
    public static String HttpConsumerPanel_uriIdentifiesResourceUponWhichApplyRequest;
    public static String HTTPDetailsRenderer_request;
    public static String HTTPDetailsRenderer_requestsObserved;
    public static String HTTPDetailsRenderer_soapRequest;
    public static String HTTPHeaderDefaults_ok;
    public static String HTTPPassThroughFactory_delay;
    public static String HTTPPassThroughFactory_statusCode;
    public static String HTTPPassThroughFactory_statusCodeStatusText;
    public static String HTTPPassThroughFactory_statusText;
    public static String HttpMonitorEditor_host;
    public static String HttpMonitorEditor_hostFilter;
    public static String HttpMonitorEditor_httpMonitor;
    public static String HttpMonitorEditor_port;
    public static String HttpMonitorEditor_resourceName;
    public static String HttpPlugin_dimeFormattedMessages;
    public static String HttpPlugin_mimeFormattedMessages;
    public static String HttpPlugin_SupportForHttp;
    public static String HttpPlugin_thisGroupContainsAllTheRESTSchemas;
    /**
     * Like the other numbered keys in this class, HttpProducerPanel_0 and HttpProducerPanel_1 are
     * distinct literal keys. Their text is whatever the bundle files give for those exact names.
     */
    public static String HttpProducerPanel_0;
    public static String HttpProducerPanel_1;
    public static String HttpProducerPanel_followRedirects;
    public static String HttpProducerPanel_httpHeader;
    public static String HttpProducerPanel_httpMethod;
    public static String HttpProducerPanel_httpProperties;
    public static String HttpProducerPanel_resourceName;
    public static String HttpProxySetttingsPanel_host;
    public static String HttpProxySetttingsPanel_hostnameOrIp;
    public static String HttpProxySetttingsPanel_ntDomainName;
    public static String HttpProxySetttingsPanel_ntlmDomain;
    public static String HttpProxySetttingsPanel_password;
    public static String HttpProxySetttingsPanel_port;
    public static String HttpProxySetttingsPanel_portNumber;
    public static String HttpProxySetttingsPanel_username;
    public static String HttpReplyPanel_firstDigit;
    public static String HttpReplyPanel_httpHeader;
    public static String HttpReplyPanel_httpVersion1;
    public static String HttpReplyPanel_httpVersion2;
    public static String HttpReplyPanel_httpVersion3;
    public static String HttpReplyPanel_reasonPhrase;
    public static String HttpReplyPanel_responseSetting;
    public static String HttpReplyPanel_slectHttpProtocol;
    public static String HttpReplyPanel_statusCode1;
    public static String HttpReplyPanel_statusCode2;
    public static String HttpReplyPanel_statusCodeElement;
    public static String HttpReplyPanel_theReasonPhrase;
    public static String HttpTextMessageType_text;
    public static String HttpTransport_clientSettingsCannotBeNull;
    public static String HttpTransport_couldNotFindMessageType;
    public static String HttpTransport_couldNotListenerOnPort;
    public static String HttpTransport_couldNotStartIOException;
    public static String HttpTransport_couldNotStartServer;
    public static String HttpTransport_couldNotStartServerWithReason;
    public static String HttpTransport_errorSendingReply;
    public static String HttpTransport_errorStartingSubscriber;
    public static String HttpTransport_hostnameEmpty;
    public static String HttpTransport_InvalidPortNumber;
    public static String HttpTransport_invalidSSLServerSettings;
    public static String HttpTransport_JPCAPLibraryMissing;
    /**
     * Every HttpTransport_ field is filled independently of the others. A key missing for one of
     * them, for example this one, affects only that field's text and never stops the rest of the
     * class from loading.
     */
    public static String HttpTransport_kuberentesNotSupportedWarning;
    public static String HttpTransport_noReferenceToClientSocket;
    public static String HttpTransport_overridePortInUse;
    public static String HttpTransport_proxyErrorTestTransport;
    public static String HttpTransport_proxyTestError;
    public static String HttpTransport_responseCodeNotSpecified;
    public static String HttpTransport_socketNoLongerAvailable;
    public static String HttpTransport_stubPassedThroughToItself;
    public static String HttpTransport_successfullyListened;
    public static String HttpTransport_testAsClientErrMsg1;
    public static String HttpTransport_testAsClientErrMsg2;
    public static String HttpTransport_testAsClientException;
    public static String HttpTransport_testAsClientInvalidPort;
    public static String HttpTransport_testAsClientSocketTimeout;
    public static String HttpTransport_testAsClientSuccess;
    public static String HttpTransport_testClientConnectionFailed;
    public static String HttpTransport_testClientConnectionRefused;
    public static String HttpTransport_testClientUnknownHost;
    public static String HttpTransport_transportResetMessage;
    public static String HttpTransport_unableToListenToHttpTraffic;
    public static String HttpTransport_unknownHost;
    public static String HttpTransport_unsupportedMessageFormatter;
    public static String HttpTransport_unsupportedRecordingMode;
    public static String HttpTransport_usingDynamicallyAllocated;
    public static String HttpTransport_usingRootResourcePath;
    public static String HttpTransport_versionNotSpecified;
    public static String HttpTransport_unavailableLiveSystemPort;
    public static String HttpTransport_stubListeningOnEndpoint;
    /**
     * This key starts with HTTPTransport_ in capitals, while its neighbours start with
     * HttpTransport_. Because lookup is case-sensitive, it is a separate key, and the bundle files
     * must spell it with the same capitals.
     */
    public static String HTTPTransport_invalidPortOverride;
    public static String HttpTransportConfigPanel_client;
    public static String HttpTransportConfigPanel_experimentalTabName;
    public static String HttpTransportConfigPanel_header;
    public static String HttpTransportConfigPanel_recording;
    public static String HttpTransportConfigPanel_server;
    public static String HttpTransportConfigPanel_setting;
    public static String HttpTransportConfigPanel_ssl;
    public static String HttpTransportMessageFormatter_httpMessage;
    public static String HttpTransportTemplate_aConnectionToAWebServer;
    public static String HttpTransportTemplate_configureWebServer;
    public static String HttpTransportTemplate_host1;
    public static String HttpTransportTemplate_host2;
    public static String HttpTransportTemplate_httpConnection;
    public static String HttpTransportTemplate_httpConnectionNewText;
    public static String HttpTransportTemplate_port1;
    public static String HttpTransportTemplate_port2;
    public static String HttpTransportTemplate_protocol1;
    public static String HttpTransportTemplate_protocol2;
    public static String HttpTransportTemplate_resource1;
    public static String HttpTransportTemplate_resource2;
    public static String HttpTransportTemplate_resourceRoot1;
    public static String HttpTransportTemplate_resourceRoot2;
    public static String HttpTransportTemplate_webServer;
    public static String HttpTransportTemplate_webServerNewText;
    public static String ImportPanel_add;
    public static String ImportPanel_addLiteral;
    public static String ImportPanel_importURL;
    public static String ImportPanel_invalidURL;
    public static String ImportPanel_paramURL;
    public static String ImportPanel_remove;
    public static String ImportPanel_separating;
    public static String ImportURLTemplateAction_importURL;
    public static String MIMEAttachmentProcessor_changeMessageType;
    public static String MIMEAttachmentProcessor_inOrderToUse;
    public static String MIMEAttachmentProcessor_mimiAttchment;
    public static String MIMEFieldExpanderPropertiesEditor_prefer7bit;
    public static String MIMENodeProcessorEditor_actions;
    public static String MIMENodeProcessorEditor_decrypt;
    public static String MIMENodeProcessorEditor_decryptInfo;
    public static String MIMENodeProcessorEditor_encrypt;
    public static String MIMENodeProcessorEditor_encryptInfo;
    public static String MIMENodeProcessorEditor_none;
    public static String MIMENodeProcessorEditor_sign;
    public static String MIMENodeProcessorEditor_signInfo;
    public static String MIMENodeProcessorEditor_SMIME;
    public static String MIMENodeProcessorEditor_SMIMESecuritySettings;
    public static String MIMENodeProcessorEditor_unsign;
    public static String MovePathSegmentsDownAction_moveSelectedPathSeg;
    public static String MovePathSegmentsUpAction_moveSelectedPath;
    public static String MoveQuerySegmentsDownAction_moveSelectedQuesySeg;
    public static String MoveQuerySegmentsUpAction_moveSelectedQuerySeg;
    /**
     * The OasParserAdapter_ suffixes are not contiguous: 2, 4, 5, 11 and 13 to 17. The loader does
     * not care about gaps, since each key is looked up on its own, and no ordering between these
     * fields is assumed.
     */
    public static String OasParserAdapter_11;
    public static String OasParserAdapter_13;
    public static String OasParserAdapter_14;
    public static String OasParserAdapter_15;
    public static String OasParserAdapter_16;
    public static String OasParserAdapter_17;
    public static String OasParserAdapter_2;
    public static String OasParserAdapter_4;
    public static String OasParserAdapter_5;
    public static String OasResourceTypeDescriptor_displayType;
    public static String OasResourceTypeDescriptor_newItemText;
    public static String OasResourceTypeDescriptor_displayDescription;
    public static String OAuthSettingsEditor_clientAssertion;
    public static String OAuthSettingsEditor_clientId;
    public static String OAuthSettingsEditor_clientSecret;
    public static String OAuthSettingsEditor_refreshToken;
    public static String OAuthSettingsEditor_scopes;
    public static String OAuthSettingsEditor_tokenEndpoint;
    public static String OAuthSettingsEditor_tokenEndpointTooltip;
    public static String OAuthSettingsEditor_useOaith;
    public static String OAuthSettingsEditor_generate;
    public static String OAuthSettingsEditor_authDialog;
    public static String OpenApi3Recogniser_errorMessage;
    public static String ParameterizedURL_9;
    public static String ParameterizedURL_byteArray;
    public static String ParameterizedURL_file;
    public static String ParameterizedURL_fromData;
    public static String ParameterizedURL_text;
    public static String PathFilter_pathTemplateText;
    public static String PathTemplate_invalidName;
    public static String ProxyRoutingRuleHTTPContributor_couldNotDetermineLocalIpAddress;
    public static String ProxyRoutingRuleHTTPContributor_couldNotDeterminePort;
    public static String RamlParserAdapter_parseError;
    public static String RamlParserAdapter_unsupportedProtocolMessage;
    public static String RamlParserAdapter_unsupportedType;
    public static String RamlRecogniser_errorMessage;
    public static String RamlResourceTypeDescriptor_DisplayString;
    public static String RamlResourceTypeDescriptor_NewItemString;
    public static String RamlResourceTypeDescriptor_TypeDescription;
    public static String RamlServerConfig_InvalidUriMessage;
    public static String RamlToJsonTransformerFactory_Failure;
    public static String RamlToJsonTransformerFactory_FailureWithDetails;
    public static String RamlToJsonVisitor_1;
    public static String RamlToJsonVisitor_2;
    /**
     * This field has no class-name prefix before an underscore, so its bundle key is the bare name
     * RamlVersionUnsupported. The prefix grouping is only a naming habit, not something the loader
     * requires.
     */
    public static String RamlVersionUnsupported;
    public static String RemovePathSegmentsAction_removedSelectedPathSeg;
    public static String RemoveQuerySegmentsAction_removedSelectedQuery;
    public static String RemoveURLTemplatesAction_removedSelectedURL;
    public static String RestTypeBinder_nameOfMessageBody;
    public static String RESTfulApiResource_DefaultTitle;
    public static String SchemaEditorPanel_templateName;
    public static String SchemaEditorPanel_paramURL;
    public static String SchemaEditorPanel_createNewURL;
    public static String SchemaEditorPanel_editURL1;
    public static String SchemaEditorPanel_editURL2;
    public static String SchemaEditorPanel_editURLTemplate;
    public static String SchemaEditorPanel_importURL;
    public static String SchemaEditorPanel_importURLTemplate;
    public static String SchemaEditorPanel_invalidColIndex1;
    public static String SchemaEditorPanel_invalidColIndex2;
    public static String SchemaEditorPanel_schemaName;
    public static String SchemesParser_0;
    public static String SchemesParser_InvalidScheme;
    public static String SchemesParser_UnsupportedScheme;
    public static String ServerAuthSettings_aFlagIndicating;
    public static String ServerAuthSettings_algorithm;
    public static String ServerAuthSettings_aQuotedURI;
    public static String ServerAuthSettings_aServerSpecfied;
    public static String ServerAuthSettings_aStringIndicating;
    public static String ServerAuthSettings_aStringOfData;
    public static String ServerAuthSettings_authParams;
    public static String ServerAuthSettings_domain;
    public static String ServerAuthSettings_Opaque;
    public static String ServerAuthSettings_QOPOptions;
    public static String ServerAuthSettings_realm;
    public static String ServerAuthSettings_requiredAstringToBeDisplayed;
    public static String ServerAuthSettings_sendNonce;
    public static String ServerAuthSettings_state;
    public static String ServerAuthSettings_thisDirectiveIsOptional;
    public static String ServerAuthSettings_thisDirectvieAllowFutureExtension;
    public static String ServerHandler_error_text1;
    public static String ServerHandler_response_text1;
    public static String ServerHandler_response_text2;
    public static String ServerSettingsForHttp_all;
    public static String ServerSettingsForHttp_authentication;
    public static String ServerSettingsForHttp_bindAddress;
    public static String ServerSettingsForHttp_clientSocketSetting;
    public static String ServerSettingsForHttp_dafaultResponseCode;
    public static String ServerSettingsForHttp_defaultReasonPhrase;
    public static String ServerSettingsForHttp_port;
    public static String ServerSettingsForHttp_responseTimeout;
    public static String ServerSettingsForHttp_socketServer;
    public static String SwaggerResourceTypeDescriptor_0;
    public static String SwaggerResourceTypeDescriptor_1;
    public static String SwaggerResourceTypeDescriptor_2;
    public static String SwaggerRootParser_0;
    public static String SwaggerRootParser_2;
    public static String SwaggerRootParser_7;
    public static String SwaggerRootParser_ParsingPathsMessage;
    public static String SwaggerRootParser_ParsingSchemasMessage;
    public static String SwaggerRootParser_ParsingSchemesMessage;
    public static String SwaggerSyncSourceParser_0;
    public static String SwaggerSyncSourceParser_1;
    public static String SwaggerSyncSourceParser_11;
    public static String SwaggerSyncSourceParser_12;
    public static String SwaggerSyncSourceParser_13;
    public static String SwaggerSyncSourceParser_14;
    public static String SwaggerSyncSourceParser_NoContentExceptionMessage;
    public static String SwaggerTypeMapper_3;
    /**
     * The Csdl fields follow the same one-field-per-key rule as every other group.
     * CsdlRootParser_ParsingSchemesMessage and CsdlRootParser_ParsingSchemasMessage differ by one
     * letter and are two separate keys, each needing its own entry.
     */
    public static String CsdlRootParser_ParsingSchemesMessage;
    public static String CsdlRootParser_ParsingEdmSchemas;
    public static String CsdlRootParser_ParsingEmdComplexTypes;
    public static String CsdlRootParser_ParsingEntityTypes;
    public static String CsdlRootParser_ParsingEntitySets;
    public static String CsdlRootParser_ParsingSchemasMessage;
    public static String CsdlRootParser_ParsingPaths;
    public static String CsdlResourceTypeDescriptor_0;
    public static String CsdlResourceTypeDescriptor_1;
    public static String CsdlResourceTypeDescriptor_2;
    public static String CsdlSyncSourceParser_mustBeURL;
    public static String CsdlSyncSourceParser_0;
    public static String CsdlSyncSourceParser_1;
    public static String CsdlSyncSourceParser_11;
    public static String CsdlSyncSourceParser_12;
    public static String CsdlSyncSourceParser_13;
    public static String CsdlSyncSourceParser_14;
    public static String CsdlSyncSourceParser_NoContentExceptionMessage;
    public static String WebFormMultipartFieldExpanderPropertiesEditor_encoding;
    public static String WebFormMultipartFieldExpanderPropertiesEditor_multipartWebForm;
    public static String WebFormMultipartFieldExpanderPropertiesEditor_supportForCharEncoding;
    public static String WebFormMultipartPlugin_multipartWebForm;
    public static String WebFormMultipartPlugin_supportMultipartWebForm;
    public static String WebFormMultipartPlugin_weFormMultipart;
    public static String WebFormMultipartPluginConstants_boundary;
    public static String WebFormMultipartPluginConstants_content1;
    public static String WebFormMultipartPluginConstants_content2;
    public static String WebFormMultipartPluginConstants_content3;
    public static String WebFormMultipartPluginConstants_contentTransferEncoding;
    public static String WebFormMultipartPluginConstants_enableTheSupport;
    public static String WebFormMultipartPluginConstants_enterTheCanonical;
    public static String WebFormMultipartPluginConstants_filename;
    public static String WebFormMultipartPluginConstants_fomrData;
    public static String WebFormMultipartPluginConstants_header;
    public static String WebFormMultipartPluginConstants_name;
    /**
     * The text assigned here comes from the bundle files and not from the field name. Any change
     * to the wording shown to users belongs in the properties files, not in this class.
     */
    public static String WebFormMultipartPluginConstants_pleaseContactGreenHat;
    public static String WebFormMultipartPluginConstants_selectOneOfListedChar;
    public static String WebFormUrlEncodedConstants_EncodingFieldTitle;
    public static String WebFormUrlEncodedConstants_EncodingTitle;
    public static String WebFormUrlEncodedFieldExpanderFactory_format;
    public static String WebFormUrlEncodedFieldExpanderFactory_formatDescription;
    public static String WebFormUrlEncodedPlugin_supportURLEncoded;
    public static String WebFormUrlEncodedPlugin_urlEncodedWebForm;
    public static String WebFormUrlEncodedPlugin_webForm;
    public static String WebUrlFieldExpander_0;
    public static String WebUrlFieldExpander_1;
    public static String WebUrlFieldExpander_2;
    public static String WebUrlFieldExpander_canOnlyHaveAnInlineWebFormOnATextMessage;
    public static String WebUrlFieldExpander_failedToDecode;
    public static String WebUrlFieldExpander_nodeCalledParamDoesntHaveExpectedType;
    public static String WebUrlFieldExpander_NoRootError;

    /**
     * This second group is separated only by a blank line and is loaded in exactly the same way as
     * the fields above. NLS finds it by reflection, not by position.
     */
    public static String MIMENodeProcessor_InvalidAlgorithm;
    public static String HttpTransportConfigPanel_clientAuthTabName;
    public static String ClientSettingsForHttp_Auth_Type;
    public static String ClientSettingsForHttp_Auth_None;
    public static String ClientSettingsForHttp_Auth_ALL;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, GHMessages.class);
        // Called last, so it works on fields that already hold the loaded text. It takes the
        // separate identifier bundle named by BUNDLE_MSGIDS and this class as its arguments.
        GHMessageIdDecorator.decorate(BUNDLE_MSGIDS, GHMessages.class);
    }

    /**
     * The private constructor prevents instances. All state is in static fields, filled by the
     * static block, so an instance would carry nothing of its own.
     */
    private GHMessages() {
    }
    /**
     * Declared after the static block and the constructor, this field is still filled, because NLS
     * reflects over all declared fields wherever they appear. It works only because the field has
     * no initializer. Java runs static initializers in textual order, so writing "= null" or any
     * other value here would run after the static block and overwrite the loaded text.
     */
    public static String ClientSettingsForHttp_typeLabel;
}
