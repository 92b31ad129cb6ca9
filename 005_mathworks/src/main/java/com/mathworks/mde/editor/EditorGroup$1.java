package com.mathworks.mde.editor;
