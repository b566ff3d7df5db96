/*
 * Implements ProductRepository over ProductApi. Each call runs on the IO dispatcher inside
 * runCatching, unwraps the response with dataOrThrow and converts the DTOs into model types
 * through private toModel extensions. Null list data becomes empty lists, while a missing detail
 * is reported as a failure.
 */
package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.ProductCategory
import com.lornenor.app.core.model.ProductSku
import com.lornenor.app.core.model.ProductSkuProperty
import com.lornenor.app.core.model.ProductSpu
import com.lornenor.app.core.model.ProductSpuDetail
import com.lornenor.app.core.network.api.ProductApi
import com.lornenor.app.core.network.model.ProductCategoryDto
import com.lornenor.app.core.network.model.ProductSpuDetailDto
import com.lornenor.app.core.network.model.ProductSpuDto
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class ProductRepositoryImpl @Inject constructor(
    private val productApi: ProductApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : ProductRepository {
    override suspend fun getCategoryList(): Result<List<ProductCategory>> = withContext(ioDispatcher) {
        // Null category data gives an empty list, not a failure.
        runCatching { productApi.getCategoryList().dataOrThrow().orEmpty().map { it.toModel() } }
    }

    /**
     * An override cannot restate a default, so keyword takes its null default from the interface.
     */
    override suspend fun getSpuPage(
        pageNo: Int,
        pageSize: Int,
        categoryId: Long?,
        keyword: String?,
        sortField: String?,
        sortAsc: Boolean?,
    ): Result<List<ProductSpu>> = withContext(ioDispatcher) {
        runCatching {
            // All six arguments are passed on positionally, in the order received. A null response
            // and a null list both give an empty page.
            productApi.getSpuPage(pageNo, pageSize, categoryId, keyword, sortField, sortAsc)
                .dataOrThrow()?.list.orEmpty().map { it.toModel() }
        }
    }

    override suspend fun getSpuDetail(id: Long): Result<ProductSpuDetail> = withContext(ioDispatcher) {
        // Missing detail data becomes an ApiException built with only a message, and conversion to
        // the model is skipped.
        runCatching { (productApi.getSpuDetail(id).dataOrThrow() ?: throw ApiException(message = "商品不存在")).toModel() }
    }
}

/**
 * The three private toModel overloads are chosen by receiver type and are visible only in this
 * file.
 */
private fun ProductCategoryDto.toModel() = ProductCategory(id = id, parentId = parentId, name = name, picUrl = picUrl)

private fun ProductSpuDto.toModel() = ProductSpu(
    id = id,
    name = name,
    introduction = introduction,
    categoryId = categoryId,
    picUrl = picUrl,
    sliderPicUrls = sliderPicUrls,
    price = price,
    marketPrice = marketPrice,
    stock = stock,
    salesCount = salesCount,
)

/**
 * Copies the SPU fields and rebuilds each SKU. Every property DTO becomes one ProductSkuProperty,
 * so a SKU with two properties yields two entries.
 */
private fun ProductSpuDetailDto.toModel() = ProductSpuDetail(
    id = id,
    name = name,
    introduction = introduction,
    description = description,
    picUrl = picUrl,
    sliderPicUrls = sliderPicUrls,
    price = price,
    marketPrice = marketPrice,
    stock = stock,
    salesCount = salesCount,
    specType = specType,
    supplierName = supplierName,
    skus = skus.map { sku ->
        ProductSku(
            id = sku.id,
            price = sku.price,
            stock = sku.stock,
            picUrl = sku.picUrl,
            properties = sku.properties.map { ProductSkuProperty(it.propertyId, it.propertyName, it.valueId, it.valueName) },
        )
    },
)
