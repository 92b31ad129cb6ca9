package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.product.util.ProductIdentifier;

import java.util.Collection;
import java.util.HashSet;

/**
 * The products installed, as identifiers, from the product information that the help reads.
 */
public final class InstalledProductUtils
{
    private InstalledProductUtils()
    {
    }

    public static Collection<ProductIdentifier> getInstalledProducts()
    {
        Collection<ProductIdentifier> products = new HashSet<ProductIdentifier>();
        for (Product product : ProductInfoUtils.getAllProductsInfo())
        {
            ProductIdentifier identifier = ProductIdentifier.get(product.getName());
            if (identifier != null)
            {
                products.add(identifier);
            }
        }
        return products;
    }
}
