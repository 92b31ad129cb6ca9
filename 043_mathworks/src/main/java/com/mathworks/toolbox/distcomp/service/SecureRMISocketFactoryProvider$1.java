package com.mathworks.toolbox.distcomp.service;
