/*
 * Holds the string keys for widget attributes, each a public static final field whose value is a
 * short code such as "H" for Height or a longer code starting with IM, plus a few int value codes
 * grouped by a shared name prefix. Nothing here runs: other classes read the fields by name.
 * Because every String field is initialised with a literal, each is a compile-time constant that
 * Java copies into the classes that use it, so a changed value reaches callers only once they are
 * recompiled.
 */
package com.renletix.hbusiness;

/**
 * The class declares only static fields and no constructor, so Java supplies a public no-argument
 * one; an instance carries no state, and all use goes through the class name, for example
 * WGAttributes.Height, which yields "H".
 */
public class WGAttributes {
	/**
	 * Values are case-sensitive codes: String.equals and hash-based maps treat "E" and "e" as
	 * different keys. Each one-letter value in this class (A, B, C, D, E, F, H, I, L, M, N, R, S,
	 * T, V, W) belongs to exactly one field, so a single letter identifies a single attribute.
	 */
	public final static String Events = "E";
	public final static String Focus = "F";
	public final static String Style = "S";
	/**
	 * Unlike most keys, this value and those of OwnerID ("oId") and OwnerEntryID ("oeId") begin in
	 * lower case; a reader that upper-cased incoming keys would turn "mId" into "MID", which
	 * matches no field here.
	 */
	public final static String MemberID = "mId";
	public final static String AcceptButton = "FAB";
	public final static String AcceptsTab = "ACT";
	/**
	 * "IMACCHBI" and "IMACCHI" differ from ExpandableListHeader's "IMACCH" only by trailing
	 * letters; equals keeps all three apart, but a test with String.startsWith("IMACCH") would
	 * accept all three.
	 */
	public final static String AccordionHeaderButtonIndex = "IMACCHBI";
	public final static String AccordionHeaderIndex ="IMACCHI";
	public final static String Active = "AC";
	public final static String ActiveForm = "AF";
	public final static String ActiveLinkColor = "ALC";
	public final static String Advanced = "ADV";
	public final static String AlignTo = "AT";
	public final static String AlignType = "ATP";
	public final static String AllowDrop = "AD";
	public final static String AllowUserToOrderColumns = "AOC";
	public final static String AltKey = "AK";
	public final static String Anchoring = "A";
	public final static String Animation = "AN";
	public final static String Archive = "AR";
	public final static String Argument = "ARG";
	public final static String Assembly = "ASM";
	public final static String AutoCheck = "ACK";
	public final static String AutoCompleteMode = "ACM";
	public final static String AutoEllipsis = "AE";
	public final static String AutoSize = "AS";
	public final static String Background = "BG";
	public final static String BackgroundImage = "BI";
	public final static String BackgroundImageLayout = "BIL";
	public final static String BeforeUnloadMessage = "BUM";
	public final static String BoldedDays = "BD";
	public final static String Border = "BR";
	public final static String BorderStyle = "BS";
	public final static String Bottom = "B";
	public final static String BumpPanel = "IMBUMPPANEL";
	/**
	 * Codes that start with IM are longer, up to seventeen characters here, and share one key
	 * space with the short codes; PanelCommand's "IMPCMD" differs from this "IMCMD" by a single
	 * letter, so each must be matched exactly.
	 */
	public final static String ButtonCommand = "IMCMD";
	
	
	public final static String ButtonHeight = "BH";
	public final static String ButtonWidth = "BW";
	public final static String CalanderViewType = "CVT";
	public final static String CancelButton = "FCB";
	public final static String CancelSelectOnDropDownNaviagation = "CSD";
	public final static String Captures = "EC";
	public final static String CarouselLabelBindID = "IMCARLABELBINDID";
	public final static String CarouselStartIndexPanel="IMCARSTARTPOS";
	public final static String CarouselPanel = "IMCAR";
	public final static String CellBorderStyle = "CBS";
	public final static String CharacterCasing = "CC";
	public final static String CharacterValidationExpression = "CVE";
	public final static String CharacterValidationMask = "CVM";
	/**
	 * CheckBoxes and CodeBase both hold "CB", so as map keys or in an equals test the two fields
	 * are interchangeable, and a value stored under one is read back under the other.
	 */
	public final static String CheckBoxes = "CB"; 
	public final static String CheckOnClick = "COC";
	public final static String Checkbox = "IMCHECKBOX";
	public final static String Checked = "C";
	/**
	 * "CL1" is the only value in this class that contains a digit.
	 */
	public final static String ClickOnce = "CL1";
	public final static String ClientInvocationArgument = "CIA";
	public final static String ClientInvocationMember = "CIM";
	public final static String ClientInvocationTarget = "CIT";
	public final static String ClientUniqeId = "CUID";
	public final static String ClientUpdateHandler = "CUH";
	public final static String Code = "CD";
	public final static String CodeBase = "CB";
	public final static String Collapsable = "COL";
	public final static String Color = "CO";
	public final static String Cols = "CS";
	public final static String Colspan = "CSP";
	public final static String ColumnHeaders = "CHS";
	public final static String ComboBoxAlignment="IMCBXALIGN";
	public final static String ComboBoxHeader="IMCBXHEADER";
	public final static String ComboBoxHeight="IMCBXH";
	public final static String ConnectionTimeOut="IMCONTO";
	public final static String ContentAlign = "CA";
	public final static String ControlKey = "CK";
	public final static String ControlName="IMCONTROLNAME";
	public final static String CurrentCell = "CRC";
	public final static String CurrentPage = "CP";
	/**
	 * CurrentVersion and LastVersion both hold "IMVN"; code that writes one and reads the other
	 * works on the same entry.
	 */
	public final static String CurrentVersion = "IMVN";
	public final static String Cursor = "CUR";
	public final static String CursorPosition = "CPS";
	public final static String CustomColors = "CCS";
	public final static String CustomStyle = "ES";
	public final static String CustomTemplate = "CT";
	
	/**
	 * The DashBoard fields form a group of IM-prefixed keys whose values do not share one stem
	 * ("IMMCREDIT", "IMDBFCREDITAMOUNT", "IMITRA"), so a prefix test such as startsWith("IMDB")
	 * would miss several of them and the group can only be recognised field by field.
	 */
	public final static String DashBoard = "IMDB";
	public final static String DashBoardCredit = "IMMCREDIT";
	public final static String DashBoardDate = "IMDBDATE";
	public final static String DashBoardLeftCredit = "IMDBFCREDITAMOUNT";
	public final static String DashBoardLeftCreditDate = "IMDBFCREDITDATE";
	public final static String DashBoardLeftTik = "IMDBSTIKAMOUNT";
	public final static String DashBoardLeftTikDate = "IMDBSTIKDATE";
	public final static String DashBoardBot = "IMMBOT";
	public final static String DashBoardTop = "IMMTOP";
	public final static String DashBoardItra = "IMITRA";
	
	/**
	 * Every DatePicker key starts with IMDATE, and none equals the short MinDate ("MND") or
	 * MaxDate ("MXD") keys declared further down, so the two sets address separate entries.
	 */
	public final static String DatePicker = "IMDATEPICKER";
	public final static String DatePickerTitle = "IMDATETITLE";
	public final static String DatePickerFormat = "IMDATEFORMAT";
	public final static String DatePickerMax = "IMDATEMAX";
	public final static String DatePickerMin = "IMDATEMIN";
	public final static String DatePickerMaxMessage = "IMDATEMAXMSG";
	public final static String DatePickerMinMessage = "IMDATEMINMSG";
	public final static String DateTime = "DT";
	public final static String DecimalPlaces = "DPL";
	public final static String Depth = "DP";
	public final static String DisableNavigation = "DNV";
	public final static String DisplayYearMonth = "DYM";
	public final static String Docking = "D";
	public final static String Done = "DN";
	public final static String DragSource = "DS";
	public final static String DragSourceMember = "DSM";
	public final static String DragTargets = "DTS";
	public final static String DraggedColumn = "DCN";
	public final static String DropDown = "DD";
	public final static String DropDownWidth = "DDW";
	public final static String DropTargetMember = "DTM";
	public final static String EffectedFormats = "EF";
	public final static String Ellipsize = "IMELLIPSIZE";
	/**
	 * Unlike the String keys, the Ellipsize_ fields are consecutive int values from 0 for END to 5
	 * for NULL; they hold numbers rather than keys, so they are compared with == and a field's
	 * meaning rests only on its number.
	 */
	public final static int Ellipsize_END = 0;
	public final static int Ellipsize_MARQUEE = 1;
	public final static int Ellipsize_MIDDLE = 2;
	public final static int Ellipsize_START = 3;
	public final static int Ellipsize_DEFAULT = 4;
	public final static int Ellipsize_NULL = 5;
	/**
	 * "En" keeps a lower-case second letter, as do Id ("Id") and Percent ("Precent"); normalising
	 * keys to upper case would break matches against all three.
	 */
	public final static String Enabled = "En";
	public final static String ErrorIcon = "EI";
	public final static String ErrorIconAlignment = "EIA";
	public final static String ErrorIconPadding = "EIP";
	public final static String ErrorMessage = "EM";
	public final static String Expanded = "EX";
	public final static String ExpandedImage = "EIM";
	public final static String Extra = "EXT";
	public final static String FirstDayOfWeek = "FDW";
	public final static String FlowDirection = "FD";
	
	public final static String Font = "FN";
	public final static String ForceChildRedraw = "FCR";
	public final static String Fore = "FR";
	public final static String FormBorderStyle = "FBS";
	public final static String FormStartPosition = "FSP";
	public final static String Format = "FMT";
	public final static String Frequency = "FRQ";
	public final static String Frozen = "FZ";
	public final static String FullRowSelect = "FRS";
	public final static String GridLines = "GL"; 
	public final static String GrowStyle = "GS";
	public final static String HasChecked = "HC";
	public final static String HasNodes = "HN";
	public final static String HasRedrawingParent = "HRP";
	public final static String HasSelected = "HS";
	public final static String HeaderHeight = "HH";
	public final static String HeaderStyle = "HDS";
	/**
	 * Because literals are interned, WGAttributes.Height == "H" is true for a literal, but a key
	 * read from input or built by concatenation at run time is a separate object, so comparisons
	 * against these fields have to use equals.
	 */
	public final static String Height = "H";
	public final static String HelpVisible = "HV";
	public final static String Hexadecimal = "HEX";
	public final static String HideButtons = "HB";
	public final static String HidePlusMinus = "HP";
	public final static String HidePromptOnLeave = "HPOL";
	public final static String Hint="IMHINT";
	public final static String HorizontalAlignment = "HA";
	public final static String IMMenu = "IMMENU";
	public final static String Icon = "I";
	public final static String Id = "Id";
	public final static String IdentCount = "IDC";
	public final static String IdeoRowType="IMROWTYPE";
	/**
	 * Image's value "IM" is also the first two characters of every IM-prefixed code, so it is told
	 * apart from them only by exact comparison; ImageSize ("IMS") and ItemHeight ("IMH") are short
	 * keys that start the same way.
	 */
	public final static String Image = "IM";
	public final static String ImageAlign = "IA";
	public final static String ImageButtonShadowColor="IMSHADOWCOLOR";
	public final static String ImageButtonWithRightTextShift="IMRSIDED";
	public final static String ImageHeight = "IH";
	public final static String ImageSize = "IMS";
	public final static String ImageWidth = "IW";
	public final static String Increment = "INC";
	public final static String Index = "IX";
	public final static String IndexGraphPanel = "IMMARKETGRAPH";
	public final static String IndexJsonData = "IMGRAPHXML";
	public final static String InterceptArrowKeys = "IAK";
	public final static String InValidateMessage = "IVM";
	public final static String IsButtonControl = "IBC";
	public final static String IsDelayedDrawing = "IDD";
	public final static String IsInline = "II";
	public final static String IsMdiContainer = "IMC";
	public final static String IsNew = "IN";
	public final static String IsSeperator = "ISS";
	public final static String IsSidePopPanelOpen="IMSIDEPOPEN"; 
	public final static String IsSplitterFixed = "ISF";
	public final static String IsStringPixComeFromWebService="IMUSEWEB";
	public final static String IsWindowSized = "IWS";
	public final static String ItemHeight = "IMH";
	public final static String KeyCode = "KC";
	public final static String KeyFilter = "KF";
	public final static String KeyState = "KS";
	public final static String LabelEdit = "LE";  
	public final static String LablesColumnWidth = "LCW";
	public final static String LandscapeUnSupportedImage="IMLIMG";
	public final static String LargeImage = "LIM";
	public final static String LargeImageHeight = "LIH";
	public final static String LargeImageWidth = "LIW";
	public final static String LastEditCell = "LEC";
	public final static String LastRender = "LR";
	public final static String LastVersion = "IMVN";
	public final static String LayoutRevision = "LREV";  
	public final static String Left = "L";
	public final static String Length = "LEN";
	public final static String LinkColor = "LC";
	public final static String LinkState = "LS";
	public final static String Loaded = "LO";
	public final static String LoadingMessage = "LM";
	public final static String LoggedIn = "IMLOGGED";
	public final static String MaccabiFont="IMMACCABIFONT";
	
	public final static String Mapping = "MAP";
	public final static String MarginAll = "MA";
	public final static String MarginBottom = "MB";
	public final static String MarginLeft = "ML";
	public final static String MarginRight = "MR";
	public final static String MarginTop = "MT";
	public final static String Mashup = "MP";
	public final static String Mask = "MK";
	public final static String MaxDate = "MXD";
	public final static String MaxLength = "MH";
	public final static String Maximize = "MXE";
	public final static String Maximum = "MAX";
	public final static String MaximumHeight = "MXH";
	public final static String MaximumWidth = "MXW";
	public final static String MdiParent = "MDP";
	public final static String Member = "MM";
	public final static String Menu = "M";
	public final static String MenuItemArrowWidth = "MIAW";
	public final static String MenuItemLabelWidth= "MILW"; 
	public final static String MenuItemShotrCutWidth = "MISW"; 
	public final static String Message = "MS";
	public final static String MinDate = "MND";
	public final static String MinimalTextFontSize="IMMINFONT";   
	public final static String Minimize = "MNE";
	public final static String Minimum = "MIN";
	public final static String MinimumClientHeight = "MCH";
	public final static String MinimumClientWidth = "MCW";
	public final static String MinimumHeight = "MNH";
	public final static String MinimumWidth = "MNW";
	public final static String Mode= "MD";
	public final static String Movie= "MO";
	public final static String MultiPanelLandscapeSupport="IMLPANELS";
	public final static String Multiline = "MLT";
	public final static String Multiple = "MU";
	public final static String MultyLaneLabel = "IMMUTILINE";
	public final static String Name = "N";
	public final static String NewsTickerPanel = "IMNEWSTICKER";
	public final static String NewsTickerPanelData = "IMTICKERDATA";
	public final static String NewsTickerPanelDelay = "IMTICKERDELAY";
	
	
	public final static String NextFocusable = "IMNEXTFOCUS";
	public final static String NumberDecimalSeparator = "NDS";
	public final static String ObjectClassId = "OCI";
	public final static String ObjectCodeBase = "OCB";
	public final static String ObjectPluginsPageType = "OPBT";
	public final static String ObjectStandBy = "OSB";
	public final static String ObjectType = "OT";
	public final static String OffsetY = "OY";
	
	public final static String Opacity = "OP";
	public final static String OptionsComponent ="OC";
	public final static String Orientation = "ORI";
	public final static String OwnerEntryID = "oeId";
	
	public final static String OwnerID = "oId";
	public final static String PaddingAll = "PA";
	public final static String PaddingBottom = "PB";
	public final static String PaddingLeft = "PL";
	public final static String PaddingRight = "PR";
	public final static String PaddingTop = "PT";
	public final static String PanelCommand = "IMPCMD";
	public final static String Password = "PWD";
	public final static String PasswordOld = "PW";
	public final static String Percent = "Precent";
	public final static String PieChartDataIsEmptyString= "IMTIKPIEEMPTY";
	public final static String PieChartDataString= "IMTIKPIESTRING";
	public final static String PieChartPanel= "IMTIKPIE";
	public final static String PopUpPanel = "IMPOPUPPANEL";
	public final static String PopUpPanelFade = "IMPOPUPPANELFADE";
	public final static String PopUpPanelInitialVisibility = "IMPOPUPPANELVISIBLE";
	/**
	 * These two ints, 0 and 1, follow the PopUpPanelInitialVisibility key and share its name as
	 * prefix; they are numeric codes, not keys, and 0 is the invisible one.
	 */
	public final static int PopUpPanelInitialVisibility_InVisible = 0;
	public final static int PopUpPanelInitialVisibility_Visible = 1;
	public final static String PopupOffsetHeight = "PUOH";
	public final static String PrefferedRowHeght = "IMPRH";
	public final static String PromptChar = "PC";
	public final static String Pushed = "PU";
	public final static String Quality = "QU";
	public final static String RadioButtons = "RB";
	public final static String RadioCheck = "RC";
	/**
	 * RadioChecked repeats RadioCheck's "RC"; both names address one entry, so a value set through
	 * either is seen through the other.
	 */
	public final static String RadioChecked = "RC";
	public final static String ReadOnly = "RO";
	public final static String Redraw = "RD";
	public final static String Resize = "RE";
	public final static String RestoredHeight = "RH";
	public final static String RestoredLeft = "RL";
	public final static String RestoredTop = "RT";
	public final static String RestoredWidth = "RW";
	public final static String RestoredWindowState = "RWS";
	public final static String Return = "RET";
	public final static String Revision = "REV";
	public final static String RighrSoftKeyCommand ="IMRSKCODE";
	public final static String Right = "R";
	public final static String Rotation = "RN";
	public final static String RowButton = "IMROWB";
	public final static String RowHeaders = "RHS";
	public final static String RowPanel = "IMROWP";
	public final static String RowSeparatorColor = "IMRSCOLOR";
	public final static String RowSeparatorWidth = "IMRSW";
	public final static String Rows = "RS";
	public final static String Rowspan = "RSP";
	public final static String ScaleX = "SCX";
	public final static String ScaleY = "SCY";
	public final static String ScrollBarsDisplay = "IMSCROLLBARS";
	/**
	 * The ScrollBarsDisplay_ ints run 0, 1, 2 for EnabledAlways, EnabledOnScroll and Disabled;
	 * since 0 stands for the first name, an int field left at Java's default of 0 corresponds to
	 * EnabledAlways, not Disabled.
	 */
	public final static int ScrollBarsDisplay_EnabledAlways = 0;
	public final static int ScrollBarsDisplay_EnabledOnScroll = 1;
	public final static int ScrollBarsDisplay_Disabled = 2;
	public final static String ScrollLeft = "SCL"; 
	public final static String ScrollOrder = "IMSO";
	public final static String ScrollTop = "SCT";
	public final static String Scrollbars = "SB";
	public final static String SearchButtonEnabled = "IMSEARCH";
	public final static String SecondButtonText="IMSECONDTEXT";
	public final static String SelectOnRightClick = "SOR";
	public final static String Selectable = "SA";
	public final static String Selected = "SE";
	public final static String SelectedImage = "SIM";
	public final static String SelectedPanelIndex = "IMCUR";
	public final static String SelectionBackColor = "SBC";
	public final static String SelectionButtons = "SBTN";
	public final static String SelectionForeColor = "SFC";
	public final static String SelectionIcons = "SI"; 
	public final static String SelectionLength = "SLN";
	public final static String SelectionMode = "SM";
	public final static String SelectionStart = "SST";
	public final static String ShakeEventEnabled="IMSHAKE";
	public final static String ShareFocus = "SF";
	public final static String ShiftKey = "SK";
	public final static String Shortcut = "SC";
	public final static String ShowCloseButton = "SCB";
	public final static String ShowColor = "SHC";
	public final static String ShowImage = "SHI";
	public final static String ShowLines = "SL";
	public final static String ShowModalMask = "SMM";
	public final static String ShowProgressBar = "IMSHOWPB";
	public final static String ShowUpDown = "SUD";
	public final static String SidePopPanel = "IMGRAPHSIDEPANEL";
	public final static String SidePopPanelSlideDist = "IMSIDEPSIZE";
	public final static String SidePopPanelType="IMSIDEPPOP";
	public final static String Size = "SZ";
	public final static String SkewX = "SKX";
	public final static String SkewY = "SKY";
	public final static String Sort = "SRT";
	public final static String SortOrder = "SOD";
	public final static String Source = "SR";
	public final static String StateImage = "TIM";
	public final static String StateImageChecked = "TIMC";
	public final static String StateImageUnchecked = "TIMU";
	public final static String StringGraphPanel="IMSTRINGPICPANEL";
	public final static String StringPix="IMSTRINGPIX";
	public final static String StringPixCarouselPanel="IMSTRCAR";
	public final static String StringPixWebServiceKey="IMSERVICEKEY";
	public final static String TabFontContainerHeight = "TFH";
	public final static String TabIndex = "TI";
	public final static String TabLayout = "TBL";
	public final static String Target = "TRG";
	public final static String TargetColumn = "TCN";
	public final static String Text = "TX";
	public final static String TextAlign = "TA";
	public final static String TextBoxAction="IMTXTBACT";
	public final static String TextBoxBackGroundImageUse = "IMTBIU";
	public final static String TextBoxErrorCode="IMTBERRCODE";
	public final static String TextBoxFieldName="IMFIELDNAME";
	public final static String TextBoxHasFocus="IMTBFOCUS";
	/**
	 * TextBoxIdToServerComunication holds "IMTBBINDID", the same value as
	 * ExpandableListReportBindID at the end of the class, so the two names reach one entry.
	 */
	public final static String TextBoxIdToServerComunication ="IMTBBINDID";
	public final static String TextBoxKeyboardType="IMKEYBOARD";
	public final static String TextBoxMinLength = "IMTBMINLEN";
	public final static String TextBoxReq = "IMREQHINT";
	public final static String TextBoxType = "IMTBTYPE";
	public final static String TextBoxValidCharsArray = "IMVCA";
	public final static String TextBoxValidValueList = "IMVVL";
	public final static String TextImageRelation = "TIR";
	public final static String ThousandsSeparator = "TSS";
	public final static String TickSize = "TSZ";
	public final static String Timer = "TM";
	public final static String Title = "TL";
	public final static String ToolBar = "TB";
	public final static String ToolTip = "TT";
	public final static String Top = "T";
	public final static String TotalPages = "TOP";
	public final static String Trace = "TRC";
	public final static String Type = "TP";
	public final static String URLForUpdate = "IMUU";
	/**
	 * UnClickableList ("IMICLV") and UnClickableListRows ("IMUCR") share no common stem in their
	 * values even though their names do.
	 */
	public final static String UnClickableList = "IMICLV";
	public final static String UnClickableListRows = "IMUCR";
	public final static String UpDownAlign = "UDA";
	public final static String UseItemStyleForSubItems = "UIS";
	public final static String UserSettings= "IMUSERPREFS";
	public final static String Value = "VLB";
	public final static String ValueValidationExpression = "VVE";
	public final static String VerticalAlignment = "VA";
	
	public final static String VerticalLabel="IMVERTICAL";
	public final static String VerticalLabelRotationDegree="IMROTATIONDEGREE";
	public final static String VerticalScrolPanelStyle="IMVSPSTYLE";
	
	public final static String View = "VW"; 
	public final static String Visible = "V";
	public final static String VisitedLinkColor = "VLC";
	public final static String Width = "W";
	public final static String WindowState = "WS";
	public final static String Windowless = "WL";
	public final static String WordWrap = "WW";
	public final static String WrapContents = "WC";
	
	
	/**
	 * Field names from here on start with a lower-case letter (encodedHtml, highLightImage,
	 * supportZoom and the is- fields) while their values keep the upper-case IM form; the case of
	 * a name has no effect on its value.
	 */
	public final static String encodedHtml="IMEHTML";
	
	
	
	
	/**
	 * ZoomNone and ZoomPinch are ints 0 and 1, and ZoomButtons, declared a few lines below among
	 * String keys, continues the sequence with 2, so the three give the values 0 to 2 with no gap.
	 */
	public final static int ZoomNone = 0;
	public final static int ZoomPinch = 1;
	
	
	
	public final static String highLightImage = "IMHLIGHTBI";
	public final static int ZoomButtons = 2;
	public final static String supportZoom = "IMHTMLZOOM";
	/**
	 * isPortraitNotSupported ("IMPM"), isLandscapeSupported ("IMLM"), MultiPanelLandscapeSupport
	 * ("IMLPANELS") and LandscapeUnSupportedImage ("IMLIMG") are four distinct codes; a name that
	 * reads as the negation of another neither shares nor inverts its value.
	 */
	public final static String isPortraitNotSupported="IMPM";
	public final static String isLandscapeSupported="IMLM";
	/**
	 * isRowPanel and RowPanel hold different values, "IMROWPANEL" and "IMROWP", as do
	 * isVerticalScrolPanel ("IMVSP") and VerticalScrolPanelStyle ("IMVSPSTYLE"), so they are
	 * separate attributes despite the shared words.
	 */
	public final static String isRowPanel="IMROWPANEL";
	public final static String isVerticalScrolPanel="IMVSP";
	public final static String isMultiPanel="IMMP";
	public final static String isRequiredString="IMREQ";

	/**
	 * This block writes public static final instead of public final static; Java ignores modifier
	 * order, so these fields behave like those above. Most ExpandableList values share the IMACC
	 * stem with the Accordion keys near the top, but "IMFIRST" and "IMTBBINDID" do not.
	 */
	public static final String ExpandableListFirstIndex = "IMFIRST";
	public static final String ExpandableListRow = "IMACCROW";
	public static final String ExpandableListHeader = "IMACCH";
	public static final String ExpandableListContentType = "IMACCCT";
	public static final String ExpandableListContentHeight = "IMACCCH";
	public static final String ExpandableListPanel = "IMACCP";
	public static final String ExpandableListContentPanel = "IMACCPANEL";
	public static final String ExpandableListReportBindID = "IMTBBINDID";
	
}
