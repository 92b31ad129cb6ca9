package com.mathworks.help.helpui;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.RelativeHelpLocation;
import com.mathworks.helpsearch.product.BaseCodeMapBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSetBuilder;
import com.mathworks.helpsearch.product.SimpleDocProduct;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Reads the documentation set from a docset.json file. Web-only products,
 * products that are not installed and products marked as nonshipping are
 * skipped; two MW Test products are always added to the product list.
 */
@SuppressWarnings({ "PMD.AvoidPrintStackTrace", "PMD.LooseCoupling" })
public class JsonDocSetParser {

    private static final String PROPERTIES_FILE_NAME = "basecodes.properties";
    private static final String DOCSET_FILE_NAME = "docset.json";
    private static final String DOCCENTER_PROPERTIES_FILE_NAME = "doccenter.properties";
    private static final String WEB_ONLY_PRODUCTS = "webonlyproducts";
    private static final String WEB_ONLY_PRODUCTS_STATUS = "web_only";
    private static final String STATUS_PROP = "status";
    private static final String STATUS_NONSHIPPING = "nonshipping";
    private final BaseCodeMapBuilder fBaseCodeMapBuilder;
    private final File fDocSetDir;
    private final SimpleDocumentationSetBuilder<SimpleDocumentationSet> fDocumentationSetBuilder;
    private static final String MW_TEST_DISPLAY_NAME = "MW Test ";
    private static final String MW_TEST_SHORT_NAME = "mwtest";
    private static final String MW_TEST_HELP_LOCATION = "mwtest";
    private static final String MW_TEST1_ALT_SHORT_NAME = "mwt1";
    private static final String MW_TEST2_ALT_SHORT_NAME = "mwtest2";

    public JsonDocSetParser(File docSetDir, SimpleDocumentationSetBuilder<SimpleDocumentationSet> simpleDocumentationSetBuilder) {
        // Null when basecodes.properties cannot be read; parseDocSet then skips populating the
        // base code map.
        this.fBaseCodeMapBuilder = getBaseCodeMapBuilder(docSetDir);
        this.fDocSetDir = docSetDir;
        this.fDocumentationSetBuilder = simpleDocumentationSetBuilder;
    }

    private static BaseCodeMapBuilder getBaseCodeMapBuilder(File docSetDir) {
        try {
            return new MWBaseCodeMapBuilder(new File(docSetDir, PROPERTIES_FILE_NAME));
        } catch (IOException badResources) {
            return null;
        }
    }

    // If docset.json cannot be read or parsed, this returns whatever the shared builder already
    // holds rather than null.
    public SimpleDocumentationSet getDocSet() {

        SimpleDocumentationSet tempDocSet = tryGetDocSet();

        return tempDocSet == null
                ? (fDocumentationSetBuilder.toDocumentationSet())
                : tempDocSet;
    }

    public static void printAllProducts(SimpleDocumentationSet tempDocSet) {
        for (DocProduct dp : tempDocSet.getAllProducts()) {
            System.out.println(dp.getShortName());
        }
    }

    public File getDocSetConfigFile() {
        return new File(fDocSetDir, DOCSET_FILE_NAME);
    }

    public DocumentationSetBuilder<SimpleDocumentationSet> getDocSetBuilder(ContentFormat format) {
        return fDocumentationSetBuilder;
    }

    public DocProduct createNewProduct(SimpleDocumentationSet docSet, String productShortName, String productDescription, String productHelpLocation, String... alternateShortNames) {
        RelativeHelpLocation newProductHelpLocation = new RelativeHelpLocation(productHelpLocation);
        SimpleDocProduct mwt = new SimpleDocProduct(docSet, productShortName, productDescription, newProductHelpLocation);
        mwt.addAlternateShortNames(Arrays.asList(alternateShortNames));
        return mwt;
    }

    // Any exception from reading or parsing becomes null, so callers see the builder's fallback
    // set and never a parse error.
    protected SimpleDocumentationSet tryGetDocSet() {
        try {
            // False means invalid or uninstalled products are skipped, not thrown.
            return parseDocSet(false);
        } catch (Exception unexpected) {
            return null;
        }
    }

    private SimpleDocumentationSet parseDocSet(boolean checkIfProductExist) throws Exception {
        return (SimpleDocumentationSet) parseDocSet(getDocsetDocument().documentation_set, checkIfProductExist)
                .toDocumentationSet();
    }

    protected DocumentationSetBuilder<SimpleDocumentationSet> parseDocSet(DocSet docSetXml, boolean checkIfProductExist) {
        // The format is passed but ignored: the same builder instance is returned on every call.
        // An absent format stays "" from the DocSet constructor and maps to CLASSIC_DOC.
        DocumentationSetBuilder<SimpleDocumentationSet> docSetBuilder = getDocSetBuilder(
                getFormatFromString(docSetXml.format));
        final List<Product> productList = docSetXml.product_list;
        // An absent product_list makes unmodifiableList throw, which tryGetDocSet turns into the
        // fallback set. The MW Test products are appended after the file's products and go through
        // the same validation. They appear only if their help folder or catalog entry exists.
        parseProducts(docSetBuilder, addMwTestProducts(Collections.unmodifiableList(productList)), checkIfProductExist);

        // Runs after every product is added, so the base code map sees the complete set.
        if (fBaseCodeMapBuilder != null) {
            fBaseCodeMapBuilder.populateBaseCodeMap(docSetBuilder.toDocumentationSet());
        }

        return docSetBuilder;
    }

    private List<Product> addMwTestProducts(List<Product> productList) {
        List<Product> listWithMwtProducts = new ArrayList<>(productList);
        listWithMwtProducts.addAll(createMwTestProducts());
        return listWithMwtProducts;
    }

    private List<Product> createMwTestProducts() {
        List<Product> listOfMwProducts = new ArrayList<>();
        Product mwTest1 = createMwTestProduct(1, MW_TEST1_ALT_SHORT_NAME);
        Product mwTest2 = createMwTestProduct(2, MW_TEST2_ALT_SHORT_NAME);
        listOfMwProducts.add(mwTest1);
        listOfMwProducts.add(mwTest2);
        return listOfMwProducts;
    }

    // For index 1 this gives display name "MW Test 1", short name and help location "mwtest1".
    // Status stays null and the family list is empty, so neither web-only check rejects it.
    private Product createMwTestProduct(int productIndex, String productAltShortName) {
        Product mwProduct = new Product();
        ProductBody productBody = new ProductBody();
        productBody.display_name = MW_TEST_DISPLAY_NAME + productIndex;
        productBody.help_location = MW_TEST_HELP_LOCATION + productIndex;
        productBody.short_name = MW_TEST_SHORT_NAME + productIndex;
        productBody.basecode = "";
        productBody.product_family_list = new ArrayList<>();
        productBody.alt_short_name = productAltShortName;
        mwProduct.product = productBody;
        return mwProduct;
    }

    private void parseProducts(DocumentationSetBuilder<SimpleDocumentationSet> docSetBuilder,
            List<Product> productList, boolean checkIfProductExist) {
        for (final Product product : productList) {
            // Each product is built against a fresh snapshot of the builder, which holds the
            // products accepted so far.
            final DocProduct docProduct = parseProduct(docSetBuilder.toDocumentationSet(), product, checkIfProductExist);
            if (docProduct != null) {
                addProductToBuilder(docSetBuilder, docProduct);
            }
        }
    }

    // A product the builder refuses is reported and dropped, so one bad entry does not stop the
    // rest.
    private void addProductToBuilder(DocumentationSetBuilder<SimpleDocumentationSet> docSetBuilder, DocProduct docProduct) {
        try {
            docSetBuilder.addDocSetItem(docProduct);
        } catch (Throwable throwable) {
            System.err.println("Caught throwable while adding product to doc set builder: " + throwable.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    protected DocProduct parseProduct(SimpleDocumentationSet docSet, Product product,
            boolean checkIfProductExist) {
        final ProductBody productBody = product.product;
        final String productShortName = productBody.short_name;
        final String productDescription = productBody.display_name;
        final String productHelpLocation = productBody.help_location;
        final String productAltShortName = productBody.alt_short_name;
        final List<ProductFamily> productFamilyList = productBody.product_family_list;
        final String productStatus = productBody.status;
        if (!validateProduct(fDocSetDir, productShortName, productDescription, productHelpLocation,
                productFamilyList, productStatus)) {
            // Only in strict mode does an invalid product abort the parse; otherwise it is
            // silently skipped.
            if (checkIfProductExist) {
                final String msg = String.format("Invalid product. Short name: [%s], Display name: [%s], Help location: [%s]",
                        productShortName, productDescription, productHelpLocation);
                throw new RuntimeException(msg);
            }

            return null;
        }

        // Without an alternate name no alternates are registered; otherwise exactly one is.
        if (productAltShortName == null) {
            return createNewProduct(docSet, productShortName, productDescription, productHelpLocation);
        }

        return createNewProduct(docSet, productShortName, productDescription, productHelpLocation,
                productAltShortName);
    }

    // The web-only checks come first, then blank fields, then the file system checks. A product
    // must be installed and not nonshipping to pass.
    private static boolean validateProduct(File fDocSetDir, String productShortName, String productDescription,
            String productHelpLocation, List<ProductFamily> productFamilyList,
            String productStatus) {

        if (WEB_ONLY_PRODUCTS_STATUS.equals(productStatus)) {
            return false;
        }

        if (productFamilyList != null && !productFamilyList.isEmpty()) {
            for (final ProductFamily pf : productFamilyList) {
                // Any single family tagged webonlyproducts rejects the whole product.
                if (pf.product_family.family.equals(WEB_ONLY_PRODUCTS)) {
                    return false;
                }
            }
        }

        // Must precede the path checks below, which build paths from these values.
        if (productShortName == null || productShortName.trim().isEmpty() ||
                productDescription == null || productDescription.trim().isEmpty() ||
                productHelpLocation == null || productHelpLocation.trim().isEmpty()) {
            return false;
        }
        // Skip products that are not installed or are marked as 'nonshipping'.
        if (!isProductExist(fDocSetDir, productShortName, productHelpLocation)) {
            return false;
        }

        if (isProductNotShipping(fDocSetDir, productHelpLocation)) {
            return false;
        }
        return true;
    }

    // Only an exact status value of "nonshipping" counts. A missing or unreadable
    // doccenter.properties is treated as shipping.
    private static boolean isProductNotShipping(File fDocSetDir, String helpLocation) {

        Path doccenterPropsFilePath = Paths.get(
                fDocSetDir.getAbsolutePath(),
                helpLocation,
                DOCCENTER_PROPERTIES_FILE_NAME);

        if (!Files.exists(doccenterPropsFilePath)) {
            return false; // We assume product is not 'nonshipping' as the product is not installed
        }

        try {
            final Properties productProperties = readProperties(doccenterPropsFilePath);
            String productStatus = getValue(productProperties, STATUS_PROP, "");

            if (STATUS_NONSHIPPING.equals(productStatus)) {
                return true;
            }
        } catch (IOException ignored) {
            return false;
        }

        return false;
    }

    // A product counts as installed if <docset>/<help_location>/doccenter.properties exists.
    // Failing that, <docset>/docCatalog/products/<short_name>.properties must exist.
    private static boolean isProductExist(File fDocSetDir, String productShortName, String productHelpLocation) {
        Path doccenterPropsFilePath = Paths.get(
                fDocSetDir.getAbsolutePath(),
                productHelpLocation,
                DOCCENTER_PROPERTIES_FILE_NAME);

        if (Files.exists(doccenterPropsFilePath)) {
            return true;
        }

        return Files.exists(Paths.get(
                fDocSetDir.getAbsolutePath(),
                "docCatalog",
                "products",
                productShortName + ".properties"));
    }

    // A key that is present returns its value even when empty; the default applies only to an
    // absent key.
    private static String getValue(final Properties definitions, final String key, final String defaultValue) {
        if (definitions.containsKey(key)) {
            return definitions.getProperty(key);
        }
        return defaultValue;
    }

    // The file is read as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
    // assumes. Both reader and stream are closed.
    private static Properties readProperties(final Path propFile) throws IOException {
        try (InputStream propStream = new FileInputStream(propFile.toFile())) {
            final Properties prop = new Properties();
            try (Reader propReader = new InputStreamReader(propStream, "UTF-8")) {
                prop.load(propReader);
            }
            return prop;
        }
    }

    // Matching is case-insensitive. Anything else, including "", falls back to CLASSIC_DOC.
    private static ContentFormat getFormatFromString(String format) {
        if (format.equalsIgnoreCase("doccenter")) {
            return ContentFormat.DOC_CENTER_DOC;
        } else if (format.equalsIgnoreCase("helpcenter")) {
            return ContentFormat.HELP_CENTER;
        } else {
            return ContentFormat.CLASSIC_DOC;
        }
    }

    protected DocSetTop getDocsetDocument() throws IOException {
        final ObjectMapper mapper = new ObjectMapper();
        // Fields the classes below do not declare are ignored, via their @JsonIgnoreProperties
        // annotations.
        DocSetTop dst = mapper.readValue(getDocSetConfigFile(), DocSetTop.class);

        return dst;
    }

    /**
     * Ignore any unknown fields in the docset.json file.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class DocSetTop {
        public String schema;
        public String schemaVersion;
        public DocSet documentation_set;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class DocSet {
        public String format;
        public String release;
        public List<Product> product_list;
        public List<Addon> addon_list;


        /**
         * Defaults used when the JSON omits these fields.
         */
        public DocSet() {
            this.format = "";
            this.release = "";
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static private class Product {
        public ProductBody product;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static private class Addon {
        public AddonBody addon;
    }

    static private class ProductBody {
        public String display_name;
        public String help_location;
        public String short_name;
        public String alt_short_name;
        public List<ProductFamily> product_family_list;
        public String basecode;
        public String status;
        public boolean matlab_online_support;
    }

    static private class AddonBody {
        public String display_name;
        public String help_location;
        public String short_name;
        public String alt_short_name;
        public List<ProductFamily> product_family_list;
        public String basecode;
        public String status;
        public boolean matlab_online_support;

        public String base_product_basecode;
        public String base_product_short_name;
    }

    static private class ProductFamily {
        public ProductFamilyBody product_family;
    }

    static private class ProductFamilyBody {
        public String family;
        public String group;
    }
}
