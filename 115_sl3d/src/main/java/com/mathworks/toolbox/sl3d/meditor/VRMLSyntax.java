/*
 * Splits VRML text into highlighting tokens for the NetBeans editor framework. parseToken runs a
 * small state machine over the inherited buffer between offset and stopOffset. A '#' starts a
 * comment that runs through the newline, and a '"' starts a string that ends at the next quote not
 * preceded by a backslash. Whitespace and the four brackets each come back as one-character
 * tokens. Any other characters collect into a word until a delimiter appears, and checkIdentifier
 * then labels the word by looking it up in five static lists. Token ids and the context path set
 * in the constructor come from VRMLTokenContext, and the inherited state field carries a comment
 * or string across calls.
 */
package com.mathworks.toolbox.sl3d.meditor;

import java.util.Arrays;
import java.util.List;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Implementation of the org.netbeans.editor.Syntax class for VRML syntax
 *
 */
public class VRMLSyntax extends Syntax {

    /**
     * Reserved words and field declaration kinds; checkIdentifier tests this list first, so a word
     * found here is a KEYWORD whatever other list might also hold it.
     */
    private static String[] VRMLKeywords = {
        "DEF",
        "EXTERNPROTO",
        "FALSE",
        "IS",
        "NULL",
        "PROTO",
        "ROUTE",
        "TO",
        "TRUE",
        "USE",
        "eventIn",
        "eventOut",
        "exposedField",
        "field"
    };

    /**
     * Only consulted through checkIdentifier; parseToken returns single brackets as
     * TERMINAL_SYMBOL itself, without a lookup.
     */
    private static String[] terminalSymbols = {
        "[",
        "]",
        "{",
        "}",
        "\""
    };

    /**
     * Built-in node type names, reported as NODE_KEYWORD; matching is case-sensitive, so "Color"
     * lands here while "color" is found in the field list.
     */
    private static String[] nodeKeywords = {
        "Anchor",
        "Appearance",
        "AudioClip",
        "Background",
        "Billboard",
        "Box",
        "Collision",
        "Color",
        "ColorInterpolator",
        "Cone",
        "Coordinate",
        "CoordinateInterpolator",
        "Cylinder",
        "CylinderSensor",
        "DirectionalLight",
        "ElevationGrid",
        "Extrusion",
        "Fog",
        "FontStyle",
        "Group",
        "ImageTexture",
        "IndexedFaceSet",
        "IndexedLineSet",
        "Inline",
        "LOD",
        "Material",
        "MovieTexture",
        "NavigationInfo",
        "Normal",
        "NormalInterpolator",
        "OrientationInterpolator",
        "PixelTexture",
        "PlaneSensor",
        "PointLight",
        "PointSet",
        "PositionInterpolator",
        "ProximitySensor",
        "ScalarInterpolator",
        "Script",
        "Shape",
        "Sound",
        "Sphere",
        "SphereSensor",
        "SpotLight",
        "Switch",
        "Text",
        "TextureCoordinate",
        "TextureTransform",
        "TimeSensor",
        "TouchSensor",
        "Transform",
        "Viewpoint",
        "VisibilitySensor",
        "WorldInfo"
    };

    /**
     * Field and event names of the built-in nodes, reported as FIELD_KEYWORD when no earlier list
     * matched.
     */
    private static String[] fieldKeywords = {
        "addChildren",
        "ambientIntensity",
        "appearance",
        "attenuation",
        "autoOffset",
        "avatarSize",
        "axisOfRotation",
        "backUrl",
        "bboxCenter",
        "bboxSize",
        "beamWidth",
        "beginCap",
        "bindTime",
        "bottom",
        "bottomRadius",
        "bottomUrl",
        "ccw",
        "cented",
        "center",
        "children",
        "choice",
        "collide",
        "collideTime",
        "color",
        "colorIndex",
        "colorPerVertex",
        "convex",
        "coord",
        "coordIndex",
        "creaseAngle",
        "crossSection",
        "cutOffAngle",
        "cycleInterval",
        "cycleTime",
        "description",
        "diffuseColor",
        "directOutput",
        "direction",
        "diskAngle",
        "duration_changed",
        "emissiveColor",
        "enabled",
        "endCap",
        "enterTime",
        "exitTime",
        "family",
        "fieldOfView",
        "fogType",
        "fontStyle",
        "fraction_changed",
        "frontUrl",
        "geometry",
        "groundAngle",
        "groundColor",
        "headlight",
        "height",
        "hitNormal_changed",
        "hitPoint_changed",
        "hitTexCoord_changed",
        "horizontal",
        "image",
        "info",
        "intensity",
        "isActive",
        "isBound",
        "isOver",
        "jump",
        "justify",
        "key",
        "keyValue",
        "language",
        "leftToRight",
        "leftUrl",
        "length",
        "level",
        "location",
        "loop",
        "material",
        "maxAngle",
        "maxBack",
        "maxExtent",
        "maxFront",
        "maxPosition",
        "minAngle",
        "minBack",
        "minFront",
        "minPosition",
        "mustEvaluate",
        "normal",
        "normalIndex",
        "normalPerVertex",
        "offset",
        "on",
        "orientation",
        "orientation_changed",
        "parameter",
        "pitch",
        "point",
        "position",
        "position_changed",
        "priority",
        "proxy",
        "radius",
        "range",
        "removeChildren",
        "repeatS",
        "repeatT",
        "rightUrl",
        "rotation",
        "rotation_changed",
        "scale",
        "scaleOrientation",
        "set_bind",
        "set_colorIndex",
        "set_coordIndex",
        "set_crossSection",
        "set_fraction",
        "set_height",
        "set_normalIndex",
        "set_orientation",
        "set_rotation",
        "set_scale",
        "set_spine",
        "set_texCoordIndex",
        "shininess",
        "side",
        "size",
        "skyAngle",
        "skyColor",
        "solid",
        "source",
        "spacing",
        "spatialize",
        "specularColor",
        "speed",
        "spine",
        "startTime",
        "stopTime",
        "string",
        "style",
        "texCoord",
        "texCoordIndex",
        "texture",
        "textureTransform",
        "time",
        "title",
        "top",
        "topToBottom",
        "topUrl",
        "touchTime",
        "trackPoint_changed",
        "translation",
        "translation_changed",
        "transparency",
        "type",
        "url",
        "value_changed",
        "vector",
        "visibilityLimit",
        "visibilityRange",
        "whichChoice",
        "xDimension",
        "xSpacing",
        "zDimension",
        "zSpacing"
    };

    /**
     * Single-value and multi-value field type names, reported as DATA_TYPE_KEYWORD.
     */
    private static String[] dataTypeKeywords = {
        "SFBool",
        "SFColor",
        "MFColor",
        "SFFloat",
        "MFFloat",
        "SFImage",
        "SFInt32",
        "MFInt32",
        "SFNode",
        "MFNode",
        "SFRotation",
        "MFRotation",
        "SFString",
        "MFString",
        "SFTime",
        "MFTime",
        "SFVec2f",
        "MFVec2f",
        "SFVec3f",
        "MFVec3f"
    };

    /**
     * Fixed-size list views over the arrays above, so checkIdentifier can use contains; each
     * lookup is a linear scan using String.equals.
     */
    private static List<String> VRMLKeywordsList = Arrays.asList(VRMLKeywords);
    private static List<String> terminalSymbolsList = Arrays.asList(terminalSymbols);
    private static List<String> nodeKeywordsList = Arrays.asList(nodeKeywords);
    private static List<String> fieldKeywordsList = Arrays.asList(fieldKeywords);
    private static List<String> dataTypeKeywordsList = Arrays.asList(dataTypeKeywords);

    private static final int WHITE_CHAR = 1; // white space characters
    private static final int LINE_COMMENT_CHAR = 2; // # char
    /**
     * State values kept in the inherited state field while parseToken is inside a comment or a
     * string.
     */
    private static final int IN_COMMENT = 3; // #
    private static final int IN_STRING = 4; // "
    private static final int VALID_ID_FIRST_CHAR  = 5;
    private static final int VALID_ID_CHAR = 6;

    /**
     * Tags every token this syntax returns with the VRML context path.
     */
    public VRMLSyntax() {
        tokenContextPath = VRMLTokenContext.contextPath;
    }

    /**
     * Returns the next token starting at tokenOffset and leaves offset just past it. A pending
     * word is returned without consuming the delimiter after it, so that delimiter starts the next
     * token. For "Shape{" the loop collects five letters, returns NODE_KEYWORD on reaching '{',
     * and the next call returns '{' as TERMINAL_SYMBOL.
     */
    protected TokenID parseToken() {
        char actChar = ' ';
        char nextChar;
        char lastChar;

        // Previous character scanned in this call, used only to spot an escaped quote; it starts
        // as a space so the first quote seen is not treated as escaped.
        lastChar = ' ';

        while (offset < stopOffset) {
            actChar = buffer[offset];
            // One-character lookahead for the default case; past the end of the array a space is
            // used instead, so the array end acts as a delimiter.
            if (offset<stopOffset && buffer.length> offset+1){
                nextChar = buffer[offset+1];
            } else {
                nextChar = ' ';
            }
            switch (state) {
                case INIT:
                    // True when word characters have been collected since tokenOffset and must be
                    // returned before the current character is handled.
                    boolean atLeastOneCharInBuffer = offset-tokenOffset>0;
                    if (actChar == '#') {
                        if(atLeastOneCharInBuffer) {
                            // flush it
                            return checkIdentifier(buffer, tokenOffset, offset - tokenOffset);
                        } else {
                            // The '#' itself becomes the first character of the comment token.
                            state = IN_COMMENT;
                        }
                    } else if (actChar == '\"') {
                        if(atLeastOneCharInBuffer) {
                            // flush it
                            return checkIdentifier(buffer, tokenOffset, offset - tokenOffset);
                        } else {
                            // The opening quote itself becomes the first character of the string
                            // token.
                            state = IN_STRING;
                        }
                    } else if (Character.isWhitespace(actChar) ||
                               actChar=='[' || actChar==']' ||
                               actChar=='{' || actChar=='}') {
                        if(atLeastOneCharInBuffer) {
                            // flush it
                            return checkIdentifier(buffer, tokenOffset, offset - tokenOffset);
                        } else {
                            // Consume just this one character, so a run of three spaces yields
                            // three WHITESPACE tokens, and a newline is reported on its own as
                            // END_OF_LINE.
                            offset++;
                            if (Character.isWhitespace(actChar)) {
                                if (actChar == '\n') return VRMLTokenContext.END_OF_LINE;
                                else return VRMLTokenContext.WHITESPACE;
                            } else {
                                return VRMLTokenContext.TERMINAL_SYMBOL;
                            }
                        }
                    }
                    // Any other character stays in INIT and becomes part of the pending word; the
                    // loop advances past it.
                    break;

                case IN_COMMENT:
                    // The newline is consumed into the comment, so the token runs from '#' through
                    // the line break.
                    if (actChar == '\n') {
                        offset++;
                        state = INIT;
                        return VRMLTokenContext.COMMENT;
                    }
                    break;

                case IN_STRING:
                    // A quote after a backslash does not close the string: for the text "a\"b" the
                    // scan passes the middle quote and closes on the last one, which is consumed
                    // into the STRING token.
                    if (actChar == '\"' && lastChar != '\\' ) {
                        offset++;
                        state = INIT;
                        return VRMLTokenContext.STRING;
                    }
                    break;
                default:
                    // In any other state the character belongs to a word that ends when the next
                    // character is whitespace, a quote or a bracket; the current character is
                    // consumed first and the word up to it is classified.
                    if (Character.isWhitespace(nextChar) ||
                        nextChar=='\"' ||
                        nextChar=='[' || nextChar==']' ||
                        nextChar=='{' || nextChar=='}') {
                        // flush it
                        offset++;
                        state = INIT;
                        // flush string, make sure the previous char is flushed as well
                        return checkIdentifier(buffer, tokenOffset, offset - tokenOffset);
                    }
                    break;
            }
            // Move on and remember this character for the escape check in IN_STRING.
            offset++;
            lastChar = actChar;
        }

        // End of the whole input. An unterminated string or comment is returned as it stands.
        // A pending word is classified by checkIdentifier; anything else left comes back as
        // UNKNOWN_TOKEN.
        if (lastBuffer) {
            switch (state) {
                case IN_STRING: //current state == IN_STRING
                    state = INIT;
                    return VRMLTokenContext.STRING;
                case IN_COMMENT: //current state == IN_COMMENT
                    state = INIT;
                    return VRMLTokenContext.COMMENT;
            }
            if (offset > tokenOffset) {
                return checkIdentifier(buffer, tokenOffset, offset - tokenOffset);
            }
            return VRMLTokenContext.UNKNOWN_TOKEN;
        }
        // Returning null signals that this buffer ran out before a token was complete.
        return null;
    }

    // classifies a finished token by looking it up in the keyword and symbol lists
    private static TokenID checkIdentifier(char[] buffer, int offset, int length) {

        // Lists are tried in a fixed order and the first hit decides; matching is exact and
        // case-sensitive, so "Shape" gives NODE_KEYWORD, "shape" gives UNKNOWN_TOKEN, and numbers
        // or DEF names also give UNKNOWN_TOKEN.
        String cs = new String(buffer,offset,length);

        if (VRMLKeywordsList.contains(cs)){
            return VRMLTokenContext.KEYWORD;
        }
        if (nodeKeywordsList.contains(cs)){
            return VRMLTokenContext.NODE_KEYWORD;
        }
        if (fieldKeywordsList.contains(cs)){
            return VRMLTokenContext.FIELD_KEYWORD;
        }
        if (dataTypeKeywordsList.contains(cs)){
            return VRMLTokenContext.DATA_TYPE_KEYWORD;
        }
        if (terminalSymbolsList.contains(cs)){
            return VRMLTokenContext.TERMINAL_SYMBOL;
        }
        return VRMLTokenContext.UNKNOWN_TOKEN;
    }

}
