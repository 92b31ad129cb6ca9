package com.mathworks.toolbox.distcomp.admincenter.services.view;
