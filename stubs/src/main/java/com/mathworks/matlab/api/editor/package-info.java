/**
 * Stand-in for the host's editor language interfaces (package com.mathworks.matlab.api.editor),
 * which no part holds and no registry serves. Only the members the project's text widgets call.
 */
package com.mathworks.matlab.api.editor;
