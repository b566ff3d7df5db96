/*
 * Holds the category screen's state in one StateFlow and fills it from the product repository. A
 * category load keeps only root categories (parentId 0). When a root has no image, it borrows one
 * from a descendant. The load then clears the selection and fetches products across all
 * categories. Selecting a category, scene or sort order updates the state and reloads products.
 * Each product request checks on return that its selection and sort are still current before
 * writing the result.
 */
package com.lornenor.app.feature.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.model.ProductCategory
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryViewModel @Inject constructor(
    private val productRepository: ProductRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(CategoryUiState())
    val uiState: StateFlow<CategoryUiState> = _uiState.asStateFlow()
    /**
     * Skips the first onScreenResumed call, because init has already started a category load.
     */
    private var firstResume = true

    init {
        loadCategories()
    }

    fun onScreenResumed() {
        if (firstResume) {
            firstResume = false
            return
        }
        // Later resumes retry categories while none are held. Otherwise they refetch products for
        // the current selection and keep the shown list if that request fails.
        if (_uiState.value.categories.isEmpty()) {
            loadCategories()
        } else {
            loadProducts(_uiState.value.selectedCategoryId, preserveOnFailure = true)
        }
    }

    fun loadCategories() {
        // Stops overlapping category requests; both the success and failure branches clear the
        // flag.
        if (_uiState.value.categoriesLoading) return
        _uiState.update { it.copy(categoriesLoading = true, errorMessage = null) }
        viewModelScope.launch {
            productRepository.getCategoryList().onSuccess { allCategories ->
                val rootCategories = allCategories
                    .filter { category -> category.parentId == 0L }
                    .map { category ->
                        if (category.picUrl.isNullOrBlank()) {
                            // Example: root 5 has a blank picUrl, its child 9 has none and
                            // grandchild 12 has one, so root 5 gets 12's image; if no descendant
                            // has an image, picUrl becomes null.
                            category.copy(picUrl = firstDescendantImage(category.id, allCategories))
                        } else category
                    }

                _uiState.update {
                    it.copy(
                        categoriesLoading = false,
                        categories = rootCategories,
                        selectedCategoryId = null,
                        errorMessage = null
                    )
                }
                // Runs after the state update, so the selection it reloads for is null.
                loadProducts(categoryId = null)
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        categoriesLoading = false,
                        errorMessage = throwable.message ?: "加载失败，请重试"
                    )
                }
            }
        }
    }

    fun selectCategory(categoryId: Long?) {
        val current = _uiState.value
        // Picking the already selected id returns here, so no duplicate request is made.
        if (current.selectedCategoryId == categoryId) return
        _uiState.update { it.copy(selectedCategoryId = categoryId) }
        loadProducts(categoryId)
    }

    fun selectScene(scene: Scene?) {
        if (_uiState.value.selectedScene != scene) {
            // Example: the selected category maps to scene A; switching to scene B clears it,
            // while ids with no scene stay selected under any scene.
            val selectedId = _uiState.value.selectedCategoryId
            // The selection is dropped only when it belongs to a different scene
            val keepCategory = selectedId == null ||
                SceneCatalog.sceneOf(selectedId) == null ||
                SceneCatalog.sceneOf(selectedId) == scene
            _uiState.update {
                it.copy(
                    selectedScene = scene,
                    selectedCategoryId = if (keepCategory) selectedId else null
                )
            }
            // A scene change alone does not refetch; products reload only when the selection was
            // cleared.
            if (!keepCategory) loadProducts(categoryId = null)
        }
    }

    fun setViewMode(mode: CategoryViewMode) {
        if (_uiState.value.viewMode != mode) {
            _uiState.update { it.copy(viewMode = mode) }
        }
    }

    fun selectSort(sort: CategorySort) {
        val current = _uiState.value
        // Tapping PRICE again flips the direction, and switching to PRICE starts ascending. Other
        // sorts keep priceAsc stored, so PRICE then desc followed by SALES leaves priceAsc false.
        val priceAsc = when {
            sort == CategorySort.PRICE && current.sort == CategorySort.PRICE -> !current.priceAsc
            sort == CategorySort.PRICE -> true
            else -> current.priceAsc
        }
        // Repeating SALES or COMPREHENSIVE returns here; repeating PRICE never does, since its
        // direction flips.
        if (current.sort == sort && current.priceAsc == priceAsc) return
        _uiState.update { it.copy(sort = sort, priceAsc = priceAsc) }
        loadProducts(categoryId = current.selectedCategoryId)
    }

    private fun loadProducts(categoryId: Long?, preserveOnFailure: Boolean = false) {
        _uiState.update { it.copy(productsLoading = true) }
        // Sort and direction are read before launch, so the request and the later staleness check
        // use the same values.
        val sort = _uiState.value.sort
        val priceAsc = _uiState.value.priceAsc
        viewModelScope.launch {
            val result = productRepository.getSpuPage(
                pageNo = FIRST_PAGE,
                pageSize = PAGE_SIZE,
                categoryId = categoryId,
                sortField = sort.sortField(),
                sortAsc = sort.sortAsc(priceAsc)
            )
            // Ignore responses for a selection or sort order that is no longer current
            val current = _uiState.value
            // A stale response leaves productsLoading set for the newer request to clear.
            if (current.selectedCategoryId != categoryId || current.sort != sort || current.priceAsc != priceAsc) {
                return@launch
            }
            // On failure the list is kept when preserveOnFailure is true and emptied otherwise.
            _uiState.update {
                it.copy(
                    productsLoading = false,
                    products = result.getOrNull() ?: if (preserveOnFailure) it.products else emptyList()
                )
            }
        }
    }

    private fun CategorySort.sortField(): String? = when (this) {
        CategorySort.COMPREHENSIVE -> null
        CategorySort.SALES -> SORT_FIELD_SALES
        CategorySort.PRICE -> SORT_FIELD_PRICE
    }

    /**
     * COMPREHENSIVE sends neither field nor direction; SALES is always descending.
     */
    private fun CategorySort.sortAsc(priceAsc: Boolean): Boolean? = when (this) {
        CategorySort.COMPREHENSIVE -> null
        CategorySort.SALES -> false
        CategorySort.PRICE -> priceAsc
    }

    // Breadth-first search below rootId for the first category that has an image
    private fun firstDescendantImage(rootId: Long, all: List<ProductCategory>): String? {
        val childrenByParent = all.groupBy { it.parentId }
        val queue = ArrayDeque<Long>().apply { add(rootId) }
        val visited = mutableSetOf<Long>()
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            // The visited set stops the loop if parent links form a cycle.
            if (!visited.add(id)) continue
            val image = all.firstOrNull { it.id == id }?.picUrl
            if (!image.isNullOrBlank()) return image
            childrenByParent[id].orEmpty().forEach { queue.add(it.id) }
        }
        // Reached when neither the root nor any descendant has a non-blank image.
        return null
    }

    private companion object {
        /**
         * Only the first page of 20 products is ever requested.
         */
        const val FIRST_PAGE = 1
        const val PAGE_SIZE = 20
        const val SORT_FIELD_SALES = "salesCount"
        const val SORT_FIELD_PRICE = "price"
    }
}
