// The report generator's part for its FO to PDF step (082_mlreportgenutils with 097's FOPProxy), and no more:
// render an FO file to PDF with the report generator's FOP proxy.
// Run: jshell --class-path "target/classes:$(cat cp.txt)" -R-Dfo=r.fo -R-Dpdf=r.pdf examples/082_mlreportgenutils.jsh
new com.mathworks.toolbox.rptgen.xml.FOPProxy().toPDF(System.getProperty("fo"), System.getProperty("pdf"));
System.out.println(System.getProperty("pdf") + ": " + new java.io.File(System.getProperty("pdf")).length() + " bytes");
/exit
