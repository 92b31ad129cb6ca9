package com.mathworks.activation;

/*synthetic*/ class TextBrowsePanel$1 {}
