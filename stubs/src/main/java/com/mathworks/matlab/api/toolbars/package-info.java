/**
 * Stand-in for the host's tool bar interfaces (package com.mathworks.matlab.api.toolbars), which no
 * part holds and no registry serves. Only the members the project's tool bar classes call.
 */
package com.mathworks.matlab.api.toolbars;
