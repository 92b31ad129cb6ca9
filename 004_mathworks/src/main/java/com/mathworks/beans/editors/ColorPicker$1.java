package com.mathworks.beans.editors;
